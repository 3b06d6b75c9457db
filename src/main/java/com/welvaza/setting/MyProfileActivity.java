/*
 * Shows the signed-in user's profile and stored card details as fetched from the server, and opens
 * a payment-registration dialog for changing the card. onCreate reads the user id from the intent
 * and asks serviceCaller for "showProfile". The request's callback parses the JSON into a
 * ResponseHandler, keeps the MyProfileResponse in a field, and has fillDataInUI copy it into the
 * views. The Reset button reuses that cached response, so it does nothing until the first load has
 * succeeded. The card holder, month and year fields can only be filled by code; the two
 * card-number fields stay editable.
 */
package com.welvaza.setting;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welvaza.R;
import com.welvaza.airporttranfer.AirportTransferDialogForPaymentRegistration;
import com.welvaza.handleservice.CallWebService;
import com.welvaza.handleservice.ServicesListenerInter;
import com.welvaza.model.MyProfileResponse;
import com.welvaza.model.ResponseHandler;
import com.welvaza.utility.ExceptionHandler;
import com.welvaza.utility.NetworkConnectionHandler;

import java.util.HashMap;
import java.util.Map;

public class MyProfileActivity extends Activity implements View.OnClickListener {

	private ImageView imageViewBackArrow;
	private TextView textViewTitle, textViewUserInitial, textViewUserName,
			textViewUserEmail, textViewMobileCode, textViewMobileNumber,
			textViewCreditCardError;
	private EditText editTextCreditCardNumber,
			editTextConfirmCreditCardNumber, editTextCardHolderName,
			editTextExpireMonth, editTextExpireYear;
	private Button buttonReset, buttonSave;
	private Gson gson;
	private ResponseHandler responseHandler;
	private CallWebService callWebService;
	/**
	 * Passed to CallWebService with each request; every request made from this screen sets it to 1
	 * first.
	 */
	private int methodType;
	private Map<String, String> postParameters;
	private String userId;

	/**
	 * Stays null until a "showProfile" request succeeds; onClick checks it before Reset calls
	 * fillDataInUI, which reads it without a check.
	 */
	private MyProfileResponse myProfileResponse;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);

		initialization();

		textViewTitle.setText(this.getResources().getString(
				R.string.myprofile_tv_title));
		// getExtras() must not be null and should hold "userId"; SettingActivity supplies it from
		// shared preferences, with "" when none is stored, and that value is sent unchanged as
		// "user_id".
		userId = getIntent().getExtras().getString("userId");

		methodType = 1;
		postParameters = new HashMap<String, String>();
		postParameters.put("user_id", userId);
		serviceCaller(methodType, postParameters, "showProfile");

	}

	private void initialization() {

		gson = new Gson();

		imageViewBackArrow = (ImageView) findViewById(R.id.myProfileImageViewBack);

		textViewTitle = (TextView) findViewById(R.id.myProfileTextViewTitle);
		textViewUserInitial = (TextView) findViewById(R.id.myProfileTVUserInitial);
		textViewUserName = (TextView) findViewById(R.id.myProfileTVUserName);
		textViewUserEmail = (TextView) findViewById(R.id.myProfileTVUserEmail);
		textViewMobileCode = (TextView) findViewById(R.id.myProfileTVMobileCode);
		textViewMobileNumber = (TextView) findViewById(R.id.myProfileTVMobileNumber);
		textViewCreditCardError = (TextView) findViewById(R.id.myProfileTextViewError);

		editTextCreditCardNumber = (EditText) findViewById(R.id.myProfileEditTextCardNumber);
		editTextConfirmCreditCardNumber = (EditText) findViewById(R.id.myProfileEditTextConfirmCardNumber);
		editTextCardHolderName = (EditText) findViewById(R.id.myProfileEditTextCardHolderName);
		editTextExpireMonth = (EditText) findViewById(R.id.myProfileEditTextConfirmExpireMonth);
		editTextExpireYear = (EditText) findViewById(R.id.myProfileEditTextConfirmExpireYear);

		// Removing the key listener stops typing, and disabling the field stops focus and
		// selection; setText still works, so fillDataInUI can show the server values in these
		// display-only fields.
		editTextCardHolderName.setKeyListener(null);
		editTextCardHolderName.setEnabled(false);
		editTextExpireMonth.setKeyListener(null);
		editTextExpireMonth.setEnabled(false);
		editTextExpireYear.setKeyListener(null);
		editTextExpireYear.setEnabled(false);

		buttonReset = (Button) findViewById(R.id.myProfileButtonReset);
		buttonSave = (Button) findViewById(R.id.myProfileButtonSave);

		imageViewBackArrow.setOnClickListener(this);
		buttonReset.setOnClickListener(this);
		buttonSave.setOnClickListener(this);

		// Any change to the confirmation field hides the card error label, including the change
		// made when fillDataInUI writes the stored number into it.
		editTextConfirmCreditCardNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				textViewCreditCardError.setVisibility(View.GONE);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.myProfileImageViewBack:

			finish();

			break;

		case R.id.myProfileButtonReset:

			// Reset throws away the user's edits by rewriting every field from the last loaded
			// response; before the profile has loaded there is nothing to restore, so the click is
			// ignored.
			if (myProfileResponse != null) {

				fillDataInUI();

			}

			break;

		// Save does not send the edited card fields anywhere; it opens the payment dialog, keyed
		// by the email shown on screen.
		case R.id.myProfileButtonSave:

			// Card details are updated through the payment registration page
			AirportTransferDialogForPaymentRegistration ATPdialog = new AirportTransferDialogForPaymentRegistration(
					MyProfileActivity.this,"https://payments.example/dashboard/updatePaymentToken?email="+Uri.encode(textViewUserEmail.getText().toString().trim())+"&user_platform=1");
			ATPdialog.show();

			break;

		case R.id.myProfileDialogBtnNo:

			dialog.dismiss();

			break;

		case R.id.myProfileDialogBtnYes:

			methodType = 1;
			postParameters = new HashMap<String, String>();
			postParameters.put("user_id", userId);
			serviceCaller(methodType, postParameters, "editProfile");

			break;

		}

	}

	private void showConfirmDialog() {

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm_myprofile);

		TextView textViewDialogMsg = (TextView) dialog
				.findViewById(R.id.myProfileDialogTVMsg);
		Button buttonNo = (Button) dialog
				.findViewById(R.id.myProfileDialogBtnNo);
		Button buttonYes = (Button) dialog
				.findViewById(R.id.myProfileDialogBtnYes);

		textViewDialogMsg.setText(this.getResources().getString(
				R.string.myprofile_confirm_dialog_msg));
		buttonNo.setText(this.getResources().getString(
				R.string.myprofile_confirm_dialog_no));
		buttonYes.setText(this.getResources().getString(
				R.string.myprofile_confirm_dialog_yes));

		buttonNo.setOnClickListener(this);
		buttonYes.setOnClickListener(this);

		dialog.show();

	}

	/**
	 * Runs one POST-style request to the endpoint named by mUrlSegment and sends the outcome back
	 * to the UI. It first checks connectivity and shows the no-internet error if offline.
	 * Otherwise it builds a CallWebService task with a callback and starts it. mUrlSegment is
	 * final so that the callback can tell a "showProfile" reply from an "editProfile" reply. An
	 * exception thrown while building or starting the task shows the generic error message.
	 */
	private void serviceCaller(int methodType,
			Map<String, String> postParameters, final String mUrlSegment) {
		try {
			if (new NetworkConnectionHandler(this).isOnline()) {

				callWebService = new CallWebService(this, mUrlSegment,
						postParameters, new ServicesListenerInter() {
							@Override
							public void onGetResult(String result) {
								// Connectivity is checked again when the result arrives, so a
								// connection lost during the request is reported as no-internet
								// even when some result text came back.
								if (new NetworkConnectionHandler(
										MyProfileActivity.this).isOnline()) {
									if (!TextUtils.isEmpty(result)) {

										responseHandler = gson.fromJson(result,
												ResponseHandler.class);

										if (responseHandler.isStatus()) {

											if (mUrlSegment
													.equals("showProfile")) {

												myProfileResponse = responseHandler
														.getMyProfileResponse();

												// The views are refreshed only after the response
												// has been stored, because fillDataInUI reads the
												// field rather than taking a parameter.
												fillDataInUI();

											} else if (mUrlSegment
													.equals("editProfile")) {

												Toast.makeText(
														MyProfileActivity.this,
														getResources()
																.getString(
																		R.string.myprofile_update_successfully),
														Toast.LENGTH_LONG)
														.show();

												// A successful edit shows a long toast and closes
												// the screen, returning to the activity that
												// launched it.
												finish();

											}

										} else {

											// Status codes "95", "97" and "101" all show the same
											// message string that ResetPasswordActivity uses for
											// its code "47". Code "102" has its own message, and
											// any other code gets the generic empty-response text.
											if (responseHandler.getStatusCode()
													.equals("95")
													|| responseHandler
															.getStatusCode()
															.equals("97")
													|| responseHandler
															.getStatusCode()
															.equals("101")) {

												new ExceptionHandler(
														MyProfileActivity.this
																.getString(R.string.resetpwd_dialog_error_47),
														MyProfileActivity.this
																.getString(R.string.error_header),
														MyProfileActivity.this);

											} else if (responseHandler
													.getStatusCode().equals(
															"102")) {

												new ExceptionHandler(
														MyProfileActivity.this
																.getString(R.string.myprofile_error_102),
														MyProfileActivity.this
																.getString(R.string.error_header),
														MyProfileActivity.this);

											} else {

												new ExceptionHandler(
														MyProfileActivity.this
																.getString(R.string.login_response_empty),
														MyProfileActivity.this
																.getString(R.string.error_header),
														MyProfileActivity.this);

											}

										}

									} else {
										new ExceptionHandler(
												MyProfileActivity.this
														.getString(R.string.login_response_empty),
												MyProfileActivity.this
														.getString(R.string.error_header),
												MyProfileActivity.this);
									}
								} else {
									new ExceptionHandler(
											MyProfileActivity.this
													.getString(R.string.no_internet_connection),
											MyProfileActivity.this
													.getString(R.string.error_header),
											MyProfileActivity.this);
								}

							}
						}, methodType);
				// On Honeycomb and later, execute() runs tasks one after another on a single
				// serial executor, so the thread-pool executor is chosen to let this request run
				// alongside other AsyncTasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					callWebService.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
				else
					callWebService.execute();
			} else {
				new ExceptionHandler(
						getString(R.string.no_internet_connection),
						getString(R.string.error_header), MyProfileActivity.this);
			}
		} catch (Exception e) {
			new ExceptionHandler(getString(R.string.login_response_empty),
					getString(R.string.error_header), MyProfileActivity.this);
		}
	}

	/**
	 * Copies the cached response into every view and needs myProfileResponse to be non-null. Both
	 * card-number fields receive the same stored number, so they start out matching.
	 */
	private void fillDataInUI() {

		textViewUserInitial.setText(myProfileResponse.getUserInitial());
		textViewUserName.setText(myProfileResponse.getUserName());
		textViewUserEmail.setText(myProfileResponse.getUserEmail());
		textViewMobileCode.setText(myProfileResponse.getMobileCode());
		textViewMobileNumber.setText(myProfileResponse.getMobileNumber());

		editTextCreditCardNumber.setText(myProfileResponse
				.getCreditCardNumber());
		editTextConfirmCreditCardNumber.setText(myProfileResponse
				.getCreditCardNumber());
		editTextCardHolderName.setText(myProfileResponse.getCardHolderName());
		editTextExpireMonth.setText(myProfileResponse.getExpireMonth());
		editTextExpireYear.setText(myProfileResponse.getExpireYear());

	}

}
