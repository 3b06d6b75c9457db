/*
 * Registers and unregisters this device's push token with the web service, and records whether
 * registration succeeded. register sends the stored user id, the token and device type "1" to the
 * addDeviceToken segment, while unregister sends only the token to deleteDeviceToken. Both reset
 * the shared static retry counter, Gson instance and parameter map before calling serviceCaller.
 * serviceCaller checks connectivity, posts the form, parses the reply into the static
 * responseHandler and calls itself again while the reply is not a success. Because these fields
 * are static, each call's result is valid only until the next call starts.
 */
package com.welvaza.gcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.welvaza.R;
import com.welvaza.model.ResponseHandler;
import com.welvaza.utility.ExceptionHandler;

import com.welvaza.utility.NetworkConnectionHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class ServerUtilities {
	/**
	 * Parsed reply from the most recent serviceCaller attempt; register reads it after the call
	 * returns, so it holds the last retry's outcome.
	 */
	private static ResponseHandler responseHandler;
	private static HashMap<String, String> serviceInput;
	private static Gson gson;
	/**
	 * Reset to 1 by register and unregister; serviceCaller retries while it is at most 3 and
	 * increments it each time, so 1→2→3→4 gives one first attempt plus three retries.
	 */
	private static int retryCount;

	public static void register(final Context context, final String regId, final SharedPreferences sharedPreferences) {
		final String TAG = "ServerUtilities";
		Log.i(TAG, "register device (regId = " + regId + ")");
		final String serverUrl = "addDeviceToken";
		retryCount = 1;

		gson = new Gson();
		serviceInput = new HashMap<String, String>();
		// A missing stored user id sends an empty string rather than leaving the field out.
		serviceInput.put("user_id", sharedPreferences.getString("userId", ""));
		serviceInput.put("device_token", regId);
		serviceInput.put("device_type", "1");

		serviceCaller(context, serviceInput, serverUrl);

		// The device is flagged as registered on the server only when the last parsed reply has
		// status true; a null reply leaves the flag false.
		GCMRegistrar.setRegisteredOnServer(context, responseHandler != null && responseHandler.isStatus());
	}

	/**
	 * Unregister this account/device pair within the server.
	 */
	public static void unregister(final Context context, final String regId, final SharedPreferences sharedPreferences) {
		final String TAG = "ServerUtilities";
		Log.i(TAG, "unregister device (regId = " + regId + ")");
		final String serverUrl = "deleteDeviceToken";
		retryCount = 1;
		gson = new Gson();
		serviceInput = new HashMap<String, String>();
		serviceInput.put("device_token", regId);
		serviceCaller(context, serviceInput, serverUrl);

	}

	@SuppressLint("InlinedApi")
	private static void serviceCaller(final Context context, final HashMap<String, String> parameters, final String baseUrlSegment) {
		// Each segment is appended to one fixed base path, so register and unregister differ only
		// in segment and parameters.
		String url = "http://parklanelimousine.com/webservice/" + baseUrlSegment;
		String responseString = "";
		InputStream inputStream = null;
		boolean isConnected = false;
		try {
			NetworkConnectionHandler networkConnectionHandler = new NetworkConnectionHandler(context);
			isConnected = networkConnectionHandler.isOnline();
			if (isConnected) {
				HttpResponse response;
				final HttpClient client = getNewHttpClient();

				final HttpPost httppost = new HttpPost(url);
				try {
					// Add your data
					final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					// HashMap iteration order decides the order of the form fields, not the order
					// in which register put them.
					for (final Map.Entry<String, String> me : parameters.entrySet()) {
						nameValuePairs.add(new BasicNameValuePair(me.getKey(), me.getValue()));
					}
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// Execute HTTP Post Request
					response = client.execute(httppost);
					final HttpEntity entity = response.getEntity();
					inputStream = entity.getContent();
					responseString = convertStreamToString(inputStream);
					Log.i("response String: ", responseString);
				} catch (final ClientProtocolException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				}
				// If the request threw, responseString is still empty and Gson yields null; a body
				// that is not valid JSON throws here instead and ends in the outer catch with no
				// retry.
				responseHandler = gson.fromJson(responseString, ResponseHandler.class);
				// no reply at all (a failed request) counts as a failure and is retried too
				if (responseHandler != null && responseHandler.isStatus()) {
					// These branches only log; which message appears depends on the segment passed
					// in.
					if (url.contains("addDeviceToken")) {
						final String TAG = "Device";
						Log.d(TAG, "registered successfully");
					} else if (url.contains("deleteDeviceToken")) {
						final String TAG = "Device";
						Log.d(TAG, "un-registered successfully");
					}

				} else {
					// retry a few times when the server reports a failure
					if (retryCount <= 3) {
						retryCount++;
						// The retry sends the same parameters and segment, and the counter is not
						// reset on this path.
						serviceCaller(context, parameters, baseUrlSegment);
					}
				}
			} else {

				// Without a connection no request and no retry happen; the user sees the
				// no-internet message instead.
				new ExceptionHandler(context.getString(R.string.no_internet_connection), context.getString(R.string.error_header), context);
			}
		} catch (final Exception e) {
			// an error occurred, notify the user

			Log.e("Error Load Class", String.valueOf(e.getMessage()));
			e.printStackTrace();

		}
	}

	/**
	 * Builds a client with HTTP/1.1 and a UTF-8 content charset, plain sockets on port 80 and the
	 * default SSL factory with browser-compatible hostname checks on port 443, all sharing a
	 * thread-safe connection manager.
	 */
	public static HttpClient getNewHttpClient() {
		HttpClient result = null;
		try {
			final SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			final HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			final SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			final ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			result = new DefaultHttpClient(ccm, params);
		} catch (final Exception e) {
			// If any step of that setup throws, a client with default settings is returned
			// instead, so the result is never null.
			result = new DefaultHttpClient();
		}

		return result;
	}

	/**
	 * Reads the whole stream as UTF-8 and joins its lines without separators, so a body sent as
	 * "{" and "}" on two lines returns "{}". The stream is closed whether or not reading fails.
	 */
	private static String convertStreamToString(final InputStream iStream) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(iStream, Charset.forName("UTF-8")));
		} catch (final Exception e) {
			e.printStackTrace();
		}
		final StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			try {
				iStream.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
