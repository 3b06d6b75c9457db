/*
 * Lets the signed-in user change their password. On Submit the three fields are checked in order,
 * and only when all checks pass is a "resetpassword" request sent with the stored user id, the old
 * password and the new password. The callback parses the reply into a ResponseHandler. On success
 * it clears the form and shows a success dialog; on failure it maps the status code to an error
 * message. The user id comes from the same app-named shared-preferences store that SettingActivity
 * writes to and clears on logout.
 */
package com.welvaza.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvaza.R;
import com.welvaza.handleservice.CallWebService;
import com.welvaza.handleservice.ServicesListenerInter;
import com.welvaza.model.ResponseHandler;
import com.welvaza.utility.ExceptionHandler;
import com.welvaza.utility.NetworkConnectionHandler;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity extends Activity implements View.OnClickListener {

	private ImageView imageViewBackArrow;
	private EditText editTextOldPwd, editTextNewPwd, editTextConfirmNewPwd;
	private Button buttonSubmit;
	/**
	 * Passed to CallWebService; the only request here sets it to 1.
	 */
	private int methodType;
	private Map<String, String> postParameters;
	/**
	 * Opened under the app_name string in private mode, the same store SettingActivity reads the
	 * "userId" key from.
	 */
	private SharedPreferences preferences;
	private CallWebService callWebService;
	private Gson gson;
	private ResponseHandler responseHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		initialization();

	}

	private void initialization() {
		gson = new Gson();
		preferences = getSharedPreferences(
				getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE);

		editTextOldPwd = (EditText) findViewById(R.id.resetPasswordEditTextOldPwd);
		editTextNewPwd = (EditText) findViewById(R.id.resetPasswordEditTextNewPwd);
		editTextConfirmNewPwd = (EditText) findViewById(R.id.resetPasswordEditTextConfirmNewPwd);
		imageViewBackArrow = (ImageView) findViewById(R.id.resetPasswordImageViewBack);
		imageViewBackArrow.setOnClickListener(this);
		buttonSubmit = (Button) findViewById(R.id.resetPasswordButtonSubmit);
		buttonSubmit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resetPasswordImageViewBack:
			finish();
			break;

		case R.id.resetPasswordButtonSubmit:

			// Every value is trimmed, so a field holding only spaces counts as empty, and "  abc "
			// is checked and sent as "abc".
			String oldPwd = editTextOldPwd.getText().toString().trim();
			String newPwd = editTextNewPwd.getText().toString().trim();
			String confirmNewPwd = editTextConfirmNewPwd.getText().toString()
					.trim();

			// The checks stop at the first failure, so only one field shows an error per tap: old,
			// then new, then confirm, then whether they match.
			if (TextUtils.isEmpty(oldPwd)) {
				editTextOldPwd.setError(getResources().getString(
						R.string.resetpwd_dialog_validate_oldpwd));
			} else if (TextUtils.isEmpty(newPwd)) {
				editTextNewPwd.setError(getResources().getString(
						R.string.resetpwd_dialog_validate_newpwd));
			} else if (TextUtils.isEmpty(confirmNewPwd)) {
				editTextConfirmNewPwd.setError(getResources().getString(
						R.string.resetpwd_dialog_validate_confirmoldpwd));
			} else if (!newPwd.equals(confirmNewPwd)) {
				editTextConfirmNewPwd.setError(getResources().getString(
						R.string.resetpwd_dialog_validate_oldpwdequal));
				editTextConfirmNewPwd.requestFocus();
			} else {

				methodType = 1;
				postParameters = new HashMap<String, String>();
				// If no user id is stored, an empty string is sent as "user_id" instead of
				// skipping the request.
				postParameters.put("user_id",preferences.getString("userId",""));
				postParameters.put("user_old", oldPwd);
				postParameters.put("user_new", newPwd);
				serviceCaller(methodType, postParameters,"resetpassword");

			}

			break;
		default:
			break;
		}
	}

	/**
	 * Checks connectivity, then starts a CallWebService task whose callback handles the reply.
	 * mUrlSegment is final so that the callback can tell which request it is answering. Exceptions
	 * thrown while building or starting the task are caught here and show nothing to the user.
	 */
	private void serviceCaller(int methodType,
			Map<String, String> postParameters, final String mUrlSegment) {
		try {
			if (new NetworkConnectionHandler(this).isOnline()) {

				callWebService = new CallWebService(this, mUrlSegment,
						postParameters, new ServicesListenerInter() {
							@Override
							public void onGetResult(String result) {
								// Connectivity is checked again when the reply arrives, so a
								// connection lost mid-request is reported as no-internet.
								if (new NetworkConnectionHandler(
										ResetPasswordActivity.this).isOnline()) {
									if (!TextUtils.isEmpty(result)) {

										responseHandler = gson.fromJson(result,
												ResponseHandler.class);

										if (responseHandler.isStatus()) {

											if (mUrlSegment
													.equals("resetpassword")) {

												// The fields are cleared before the dialog appears,
												// so old and new passwords are not left on screen
												// behind it.
												resetData();
												showSuccessDialog();

											}

										} else {

											// Codes "47" and "48" each have their own message; any
											// other failure code falls through to the generic
											// empty-response text.
											if (responseHandler.getStatusCode()
													.equals("47")) {
												
												new ExceptionHandler(
														ResetPasswordActivity.this.getString(R.string.resetpwd_dialog_error_47),
														ResetPasswordActivity.this.getString(R.string.error_header),
														ResetPasswordActivity.this);
												
											} else if (responseHandler
													.getStatusCode().equals("48")) {
												
												new ExceptionHandler(
														ResetPasswordActivity.this.getString(R.string.resetpwd_dialog_error_48),
														ResetPasswordActivity.this.getString(R.string.error_header),
														ResetPasswordActivity.this);
												
											}else {
												
												new ExceptionHandler(
														ResetPasswordActivity.this
																.getString(R.string.login_response_empty),
														ResetPasswordActivity.this
																.getString(R.string.error_header),
														ResetPasswordActivity.this);
												
											}

										}

									} else {
										new ExceptionHandler(
												ResetPasswordActivity.this
														.getString(R.string.login_response_empty),
												ResetPasswordActivity.this
														.getString(R.string.error_header),
												ResetPasswordActivity.this);
									}
								} else {
									new ExceptionHandler(
											ResetPasswordActivity.this
													.getString(R.string.no_internet_connection),
											ResetPasswordActivity.this
													.getString(R.string.error_header),
											ResetPasswordActivity.this);
								}

							}
						}, methodType);
				// On Honeycomb and later, execute() would queue this task behind any other
				// AsyncTask on the serial executor, so the thread pool is used instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					callWebService.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
				else
					callWebService.execute();
			} else {
				new ExceptionHandler(
						getString(R.string.no_internet_connection),
						getString(R.string.error_header),
						ResetPasswordActivity.this);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Clears all three password fields and returns focus to the first one, ready for another
	 * change.
	 */
	private void resetData() {

		editTextOldPwd.setText("");
		editTextNewPwd.setText("");
		editTextConfirmNewPwd.setText("");
		editTextOldPwd.requestFocus();

	}

	/**
	 * Reuses the shared success-dialog layout but hides its divider, web view and OK row, so only
	 * the title and message are shown. With no OK button left, the user closes it with the system
	 * back action.
	 */
	private void showSuccessDialog() {
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.successful_dialog);
		TextView textViewTitle = (TextView) dialog
				.findViewById(R.id.successfulDialogTextViewTitle);
		TextView textViewFirst = (TextView) dialog
				.findViewById(R.id.successfulDialogTextViewFirst);
		WebView webViewSecond = (WebView) dialog
				.findViewById(R.id.successfulDialogTextViewSecond);
		View dividerView = dialog.findViewById(R.id.successfulDialogDividerView);
		LinearLayout layoutButtonOK = (LinearLayout) dialog
				.findViewById(R.id.successfulDialogLinearLayoutButtonOk);
		dividerView.setVisibility(View.GONE);
		webViewSecond.setVisibility(View.GONE);
		layoutButtonOK.setVisibility(View.GONE);
		// The window's current attributes are copied first so that only width and height change.
		// The width becomes 80% of the screen width, for example 1080 px gives 864 px.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		lp.width = (int) (metrics.widthPixels * .80);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
		textViewTitle.setText(getResources().getString(
				R.string.resetpwd_success_dialog_title));
		textViewFirst.setText(getResources().getString(
				R.string.resetpwd_success_dialog_msg));
		dialog.show();
	}

}
