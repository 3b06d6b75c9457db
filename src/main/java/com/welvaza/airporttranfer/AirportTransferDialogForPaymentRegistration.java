/*
 * Full-screen dialog that loads a page in a WebView and waits for the page to call back through
 * the JavaScript object named android. The log method parses the JSON it receives and acts on
 * whichever activity opened the dialog: it saves login data and shows a success dialog, shows an
 * order result, or closes the profile screen. Each branch dismisses the dialog and posts the
 * activity's UI work with runOnUiThread, because JavascriptInterface calls arrive on a WebView
 * thread. Back steps through web history before closing.
 */
package com.welvaza.airporttranfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welvaza.R;
import com.welvaza.adhoc.AdHocPointFormActivity;
import com.welvaza.model.LoginResponse;
import com.welvaza.registration.RegistrationActivity;
import com.welvaza.setting.MyProfileActivity;

import org.json.JSONObject;

public class AirportTransferDialogForPaymentRegistration extends Dialog {
	private WebView webView;
	Context ctx;

	public AirportTransferDialogForPaymentRegistration(Context context, String url) {
		super(context);
		ctx = context;
		// The no-title feature must be requested before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.airport_transfer_paymentregistration);
		// Called after the content view is set, so the dialog fills the screen instead of wrapping
		// the page.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		JsInterface jsInterface = new JsInterface();
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(jsInterface, "android");
		webView.setWebViewClient(new HelloWebViewClient());
		webView.loadUrl(url);

	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
			dismiss();
		}
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link in this same WebView, which keeps navigation in the dialog so
			// onBackPressed can walk its history.
			view.loadUrl(url);
			return true;
		}
	}

	// Receives the payment result posted by the page as a JSON string.
	private class JsInterface {

		@JavascriptInterface
		public void log(String msg) {
			try {

				if (ctx instanceof RegistrationActivity) {
					LoginResponse loginResponse = new LoginResponse();
					JSONObject json = new JSONObject(msg);
					// A missing key, such as transaction_id or any user field, throws a
					// JSONException before dismiss. The outer catch handles it, so nothing is
					// saved and the dialog stays open.
					final String transactionid = json.getString("transaction_id");
					JSONObject jsonUser = json.getJSONObject("user");
					Toast.makeText(ctx, "transactionid: " + transactionid, 5).show();
					loginResponse.setUserEmail(jsonUser.getString("user_email"));
					loginResponse.setUserId(jsonUser.getString("user_id"));
					loginResponse.setUserType(jsonUser.getString("user_type"));
					loginResponse.setUserName(jsonUser.getString("user_name"));
					loginResponse.setUserInitial(jsonUser.getString("user_initial"));
					((RegistrationActivity) ctx).saveResponseToSharedPreference(loginResponse);
					dismiss();
					((Activity) ctx).runOnUiThread(new Runnable() {
						public void run() {
							try {
								((RegistrationActivity) ctx).showSuccessDialog(ctx.getResources().getString(R.string.registration_success_dialog_title), ctx.getResources().getString(R.string.registration_success_dialog_message), 0, false);

							} catch (final Exception e) {
								e.printStackTrace();
							}
						}
					});

				} else if (ctx instanceof AdHocPointFormActivity) {
					JSONObject json = new JSONObject(msg);
					// The order branch expects order_no and status and passes both to the form's
					// success dialog.
					final String transactionid = json.getString("order_no");
					final String status = json.getString("status");
					dismiss();
					((Activity) ctx).runOnUiThread(new Runnable() {
						public void run() {
							try {
								((AdHocPointFormActivity) ctx).showSuccessDialog(status, transactionid);

							} catch (final Exception e) {
								e.printStackTrace();
							}
						}
					});

				} else if (ctx instanceof MyProfileActivity) {
					dismiss();
					((Activity) ctx).runOnUiThread(new Runnable() {
						public void run() {
							try {
								((MyProfileActivity) ctx).finish();
							} catch (final Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
