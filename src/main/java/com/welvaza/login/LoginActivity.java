/*
 * Signs a user in against a web service and offers a forgot-password request from the same screen.
 * The login button or the Enter key calls doLogin, which validates the fields, builds
 * postParameters and hands them to serviceCaller with the "login" segment. The forgot-password
 * dialog validates an email and calls serviceCaller with "forgotpassword". serviceCaller parses
 * the reply with Gson into a ResponseHandler. On success, a login stores the user fields in
 * SharedPreferences and opens the home screen, while a reset swaps the form dialog for a success
 * dialog. Both dialogs are held in the single forgetPasswordDialog field.
 */
package com.welvaza.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvaza.R;
import com.welvaza.handleservice.CallWebService;
import com.welvaza.handleservice.ServicesListenerInter;
import com.welvaza.home.WelvazaHomeActivity;
import com.welvaza.model.LoginResponse;
import com.welvaza.model.ResponseHandler;
import com.welvaza.registration.RegistrationActivity;
import com.welvaza.utility.ExceptionHandler;
import com.welvaza.utility.NetworkConnectionHandler;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText editTextEmail, editTextPassword;
	private TextView textViewForgotPassword;
	private Button buttonLogin, buttonRegistration;
	private String userEmail, password;
	private Map<String, String> postParameters;
	private CallWebService callWebService;
	private Gson gson;
	private ResponseHandler responseHandler;
	/**
	 * Holds whichever dialog is current, first the forgot-password form and then the success
	 * dialog, so onBackPressed and the success path can dismiss it through one reference.
	 */
	private Dialog forgetPasswordDialog;
	private SharedPreferences preferences;
	private LoginResponse loginResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initialization();
		// Only ACTION_DOWN of Enter triggers a login, so one key press sends a single request;
		// returning false leaves the event to the EditText's own handling.
		editTextPassword.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					doLogin();
				}
				return false;
			}
		});
	}

	private void initialization() {
		gson = new Gson();
		password = null;
		userEmail = null;
		// The stored login values live in a private preferences file named after the app_name
		// string.
		preferences = getSharedPreferences(getResources().getString(
				R.string.app_name), MODE_PRIVATE);

		textViewForgotPassword = (TextView) findViewById(R.id.loginTextViewForgetPassword);
		SpannableString spannableString = new SpannableString(getResources()
				.getString(R.string.login_textview_forget_password));
		// Underlines the whole text, from index 0 to its length, so it reads as a link; the tap
		// itself reaches onClick through the listener set below.
		spannableString.setSpan(new UnderlineSpan(), 0,
				spannableString.length(), 0);
		textViewForgotPassword.setText(spannableString);

		textViewForgotPassword.setMovementMethod(LinkMovementMethod
				.getInstance());
		textViewForgotPassword.setOnClickListener(this);
		buttonRegistration = (Button) findViewById(R.id.loginButtonNewUser);
		buttonRegistration.setOnClickListener(this);

		editTextEmail = (EditText) findViewById(R.id.loginEditTextEmail);
		editTextPassword = (EditText) findViewById(R.id.loginEditTextPassword);

		buttonLogin = (Button) findViewById(R.id.loginButtonLogin);
		buttonLogin.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		// After the default back handling, any open dialog is dismissed and the field is cleared
		// so a stale dialog is never dismissed twice.
		super.onBackPressed();
		if (null != forgetPasswordDialog) {
			forgetPasswordDialog.dismiss();
			forgetPasswordDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginTextViewForgetPassword:
			showForgetPasswordDialog();
			break;

		case R.id.loginButtonLogin:
			doLogin();
			break;

		case R.id.loginButtonNewUser:
			startActivity(new Intent(LoginActivity.this,
					RegistrationActivity.class));
			break;
		}

	}

	private void showForgetPasswordDialog() {
		forgetPasswordDialog = new Dialog(this);
		forgetPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		forgetPasswordDialog.setContentView(R.layout.forget_password_dialog);
		// A fresh LayoutParams sized from the display metrics makes the dialog window fill the
		// screen, for example 1080 by 1920 on a 1080x1920 display.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		lp.width = metrics.widthPixels;
		lp.height = metrics.heightPixels;
		forgetPasswordDialog.getWindow().setAttributes(lp);
		forgetPasswordDialog.show();

		final EditText editTextEmail = (EditText) forgetPasswordDialog
				.findViewById(R.id.forgetPwdEditTextEmail);
		Button buttonCancel = (Button) forgetPasswordDialog
				.findViewById(R.id.forgetPwdButtonCancel);
		Button buttonSubmit = (Button) forgetPasswordDialog
				.findViewById(R.id.forgetPwdButtonSubmit);

		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forgetPasswordDialog.dismiss();
			}
		});

		buttonSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(editTextEmail.getText().toString().trim())
						|| !Patterns.EMAIL_ADDRESS.matcher(
								editTextEmail.getText().toString().trim())
								.matches()) {
					editTextEmail.setError(getResources().getString(
							R.string.atf_validate_email));
				} else {
					// A new map is built so keys left over from an earlier login, such as
					// user_password, are not sent with the reset request.
					postParameters = new HashMap<String, String>();
					postParameters.put("user_email", editTextEmail.getText()
							.toString().trim());
					serviceCaller(postParameters, "forgotpassword");
				}
			}
		});
	}

	private void doLogin() {
		userEmail = editTextEmail.getText().toString().trim();
		password = editTextPassword.getText().toString().trim();
		// Both values are trimmed, so a whitespace-only field counts as empty. Email is checked
		// before password, and only the first empty field gets an error.
		if (TextUtils.isEmpty(userEmail)) {
			editTextEmail.setError(getString(R.string.login_validation_useremail));
		} else if (TextUtils.isEmpty(password)) {
			editTextPassword.setError(getString(R.string.login_validation_password));
		} else {
			postParameters = new HashMap<String, String>();
			postParameters.put("user_email", userEmail);
			postParameters.put("user_password", password);
			postParameters.put("user_platform", "1");
			serviceCaller(postParameters, "login");
		}

	}

	/**
	 * mUrlSegment selects the endpoint given to CallWebService and, inside the callback, which
	 * success branch runs; it is final so the anonymous listener can read it.
	 */
	private void serviceCaller(Map<String, String> postParameters,
			final String mUrlSegment) {
		try {
			final NetworkConnectionHandler networkConnectionHandler = new NetworkConnectionHandler(
					this);
			if (networkConnectionHandler.isOnline()) {
				callWebService = new CallWebService(this, mUrlSegment,
						postParameters, new ServicesListenerInter() {

							@Override
							public void onGetResult(String result) {
								// Connectivity is checked again when the result arrives; if the
								// device is offline by then, the no-internet message is shown
								// instead of parsing the result.
								if (new NetworkConnectionHandler(LoginActivity.this).isOnline()) {
									if (!TextUtils.isEmpty(result)) {

										// The whole reply is parsed as a ResponseHandler, and its
										// status flag decides between the success path and the
										// status-code messages below.
										responseHandler = gson.fromJson(
												result, ResponseHandler.class);

										if (responseHandler.isStatus()) {
											if (mUrlSegment.equals("login")) {
												loginResponse = responseHandler
														.getResponse()
														.getLoginResponse();
												saveResponseToSharedPreference(loginResponse);
												// finish() removes the login screen from the back
												// stack, so pressing back on the home screen does
												// not return here.
												startActivity(new Intent(
														LoginActivity.this,
														WelvazaHomeActivity.class)
														.putExtra("gcm", true));
												finish();

											}
											else if (mUrlSegment
													.equals("forgotpassword")) {
												// The reset form is dismissed before
												// showSuccessDialog replaces the
												// forgetPasswordDialog field with the success
												// dialog.
												forgetPasswordDialog.dismiss();
												showSuccessDialog();
											}
										} else {

											// A failed reply is mapped by statusCode to a message:
											// "2", "3", "5" and "8" each have their own string.
											// For example, "3" shows login_error_3, while any
											// other code, such as "4", falls back to
											// login_response_empty.
											if (responseHandler
													.getStatusCode().equals(
															"2")) {
												new ExceptionHandler(
														getString(R.string.login_error_2),
														getString(R.string.error_header),
														LoginActivity.this);
											} else if (responseHandler
													.getStatusCode().equals(
															"3")) {
												new ExceptionHandler(
														getString(R.string.login_error_3),
														getString(R.string.error_header),
														LoginActivity.this);
											} else if (responseHandler
													.getStatusCode().equals(
															"5")) {
												new ExceptionHandler(
														getString(R.string.login_error_5),
														getString(R.string.error_header),
														LoginActivity.this);
											} else if (responseHandler
													.getStatusCode().equals(
															"8")) {
												new ExceptionHandler(
														getString(R.string.login_error_8),
														getString(R.string.error_header),
														LoginActivity.this);
											} else {
												new ExceptionHandler(
														getString(R.string.login_response_empty),
														getString(R.string.error_header),
														LoginActivity.this);
											}
										}

									} else {
										new ExceptionHandler(
												getString(R.string.login_response_empty),
												getString(R.string.error_header),
												LoginActivity.this);
									}
								} else {
									new ExceptionHandler(
											getString(R.string.no_internet_connection),
											getString(R.string.error_header),
											LoginActivity.this);
								}
							}

						}, 1);
			} else {
				new ExceptionHandler(getString(R.string.no_internet_connection),
						getString(R.string.error_header), this);
			}
			// From Honeycomb on, plain execute() runs AsyncTasks one at a time, so the thread pool
			// executor is used instead; older versions keep execute().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				callWebService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				callWebService.execute();
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Stores five user strings plus loggedIn=true. commit() writes synchronously, so the values
	 * are saved before the home activity is started.
	 */
	private void saveResponseToSharedPreference(LoginResponse loginResponse) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("userEmail", loginResponse.getUserEmail());
		editor.putString("userId", loginResponse.getUserId());
		editor.putString("userName", loginResponse.getUserName());
		editor.putString("userType", loginResponse.getUserType());
		editor.putString("userInitial", loginResponse.getUserInitial());
		
		editor.putBoolean("loggedIn", true);
		editor.commit();
	}
	
	/**
	 * Reuses the generic success_dialog layout, hiding its divider and web view so only the title
	 * and the message show. It is stored in forgetPasswordDialog so a back press can dismiss it.
	 */
	private void showSuccessDialog() {

		forgetPasswordDialog = new Dialog(this);
		forgetPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		forgetPasswordDialog.setContentView(R.layout.successful_dialog);
		
		TextView textViewTitle = (TextView) forgetPasswordDialog
				.findViewById(R.id.successfulDialogTextViewTitle);
		TextView textViewFirst = (TextView) forgetPasswordDialog
				.findViewById(R.id.successfulDialogTextViewFirst);
		WebView webViewSecond = (WebView) forgetPasswordDialog
				.findViewById(R.id.successfulDialogTextViewSecond);
		View dividerView = forgetPasswordDialog
				.findViewById(R.id.successfulDialogDividerView);
		dividerView.setVisibility(View.GONE);
		webViewSecond.setVisibility(View.GONE);
		textViewTitle.setText(getResources().getString(
				R.string.forgetpwd_success_dialog_title));
		textViewFirst.setText(getResources().getString(
				R.string.forgetpwd_success_dialog_message));
		forgetPasswordDialog.show();
	}

}
