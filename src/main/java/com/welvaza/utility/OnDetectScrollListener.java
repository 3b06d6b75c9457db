package com.welvaza.utility;

/**
 * Told which way a CustomListView is being scrolled.
 */
public interface OnDetectScrollListener {

	/**
	 * Called on every scroll event that moves toward the list's start, not once per gesture.
	 */
	void onUpScrolling();

	void onDownScrolling();
}
