/*
 * Runs one web request off the UI thread while a non-cancelable progress dialog is shown, then
 * hands the response string to a listener. methodType picks the request: 1 posts form parameters
 * through GetServiceResponse, 3 downloads a file into the directory given by the "file" parameter
 * and reports percentages, and any other value sends a GET. onPostExecute dismisses the dialog
 * first and then calls the listener, even if dismissal fails. The five-argument constructor
 * supplies the context that onPreExecute needs to build the dialog.
 */
package com.welvaza.handleservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvaza.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class CallWebService extends AsyncTask<Void, String, String> {
	private ServicesListenerInter servicesListenerInter;
	private ProgressDialog dialog;
	private String mUrlSegment;
	private Map<String, String> mPostParameters;
	private Context mContext;
	private int methodType;

	public CallWebService() {
		super();
	}

	public CallWebService(Context mContext, String mUrlSegment, Map<String, String> mPostParameters, ServicesListenerInter servicesListenerInter, final int methodType) {
		this.mContext = mContext;
		this.mUrlSegment = mUrlSegment;
		this.mPostParameters = mPostParameters;
		this.servicesListenerInter = servicesListenerInter;
		this.methodType = methodType;
	}

	@Override
	protected void onPreExecute() {
		// Downloads get a determinate horizontal bar because downloadFile publishes percentages;
		// other requests get the themed dialog with no progress values.
		if (methodType != 3) {
			// show progress dialog
			dialog = new ProgressDialog(mContext, R.style.ProgressDialogTheme);
		} else if (methodType == 3) {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(this.mContext.getResources().getString(R.string.promotion_pd_msg));
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		// Starts empty, so an exception in any branch delivers "" to the listener.
		String response = "";

		GetServiceResponse getServiceResponse = null;
		try {

			// 1 for post, 3 for file download, else get
			if (methodType == 1) {
				getServiceResponse = new GetServiceResponse();
				response = getServiceResponse.responseFromPost("http://parklanelimousine.com/webservice/" + mUrlSegment, mPostParameters);
			}
			// for promotion coupons
			else if (methodType == 3) {
				// Download URLs are built from the site root without the webservice path that the
				// POST and GET requests use.
				response = downloadFile("http://parklanelimousine.com/" + mUrlSegment, mPostParameters);
			} else {
				getServiceResponse = new GetServiceResponse();
				response = getServiceResponse.responseFromGet("http://parklanelimousine.com/webservice/" + mUrlSegment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (IllegalArgumentException ex) {
			// the dialog may already be detached; the result is still delivered below
			dialog = null;
		} catch (Exception ex) {
			dialog = null;
		} finally {
			dialog = null;
			// The listener is optional, and any exception it throws is printed and swallowed so
			// that the task still ends normally.
			if (servicesListenerInter != null) {
				try {
					servicesListenerInter.onGetResult(response);
					System.gc();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		}
	}

	/*
	 * get the progress update of downloding file from the URL
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		// Each value is a decimal percentage string from downloadFile, such as "25".
		dialog.setProgress(Integer.parseInt(values[0]));
	}

	/*
	 * for download file from the URL
	 * 
	 * @params (url, params : contains the file path);
	 * 
	 * @return response
	 */

	public String downloadFile(String url, Map<String, String> postParameters) {
		// Stays null until the try block sets either the success path or an error message.
		String response = null;

		String fileLocalPath = postParameters.get("file");
		// The file name is the text after the last slash, so "promo/coupon.pdf" is saved as
		// "coupon.pdf" in the directory given by "file".
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

		File file = new File(fileLocalPath, fileName);
		// delete file before downloding new file

		if (file.exists()) {
			file.delete();
		}

		RestTemplate restTemplate = new RestTemplate(true);
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

		try {
			// The whole body is loaded into memory first, so the loop below copies from that
			// buffer and not from the network.
			ByteArrayResource byteArrayResource = restTemplate.getForObject(url, ByteArrayResource.class);
			BufferedInputStream bufferedInputStream = new BufferedInputStream(byteArrayResource.getInputStream());
			byte data[] = new byte[1024];
			int count;
			long total = 0;
			FileOutputStream fos = new FileOutputStream(file);
			// opened only to read the content length for the progress
			URL urlFile = new URL(url);
			URLConnection connection = urlFile.openConnection();
			connection.connect();

			while ((count = bufferedInputStream.read(data)) != -1) {
				total += count;
				// The progress is the bytes copied as a share of the reported length: 512 of 2048
				// bytes gives 512*100/2048 = 25.
				publishProgress("" + (int) ((total * 100) / connection.getContentLength()));
				fos.write(data, 0, count);
			}

			fos.flush();
			fos.close();
			bufferedInputStream.close();
			((HttpURLConnection) connection).disconnect();
			// The "download." prefix lets the listener tell a saved path apart from the error text
			// set in the catch.
			response = "download." + file.getAbsolutePath();

		} catch (Exception ex) {
			response = "HttpClientErrorException with url: " + url + " & error: " + ex.getLocalizedMessage();
			Log.d("HttpClientErrorException ", response);
		}
		Log.d("Result for url:  " + url, response != null ? response : "Null");
		return response;
	}
}
