/*
 * Callback that CallWebService calls on the UI thread with each response.
 */
package com.welvaza.handleservice;

public interface ServicesListenerInter {
	public void onGetResult(String result);
}
