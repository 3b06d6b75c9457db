/*
 * Runs a sign-up screen that checks the entered details on the device, then asks the server
 * whether the email can be used, shows a confirmation dialog and, when that is submitted, sends
 * the registration and opens a payment dialog with the token URL the server returns. The Terms of
 * Service and Privacy Policy links in the agreement text fetch HTML from the server and show it in
 * a dialog. Every server call goes through serviceCaller, which picks the follow-up step from the
 * URL segment it was given. The user* fields are copied from the form when Next is pressed, and
 * the later dialogs and the register request read that copy. The single dialog field holds
 * whichever dialog was opened most recently.
 */
package com.welvaza.registration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvaza.R;
import com.welvaza.airporttranfer.AirportTransferDialogForPaymentRegistration;
import com.welvaza.handleservice.CallWebService;
import com.welvaza.handleservice.ServicesListenerInter;
import com.welvaza.home.WelvazaHomeActivity;
import com.welvaza.model.LoginResponse;
import com.welvaza.model.ResponseHandler;
import com.welvaza.utility.ClickableTextView;
import com.welvaza.utility.ClickableWord;
import com.welvaza.utility.ExceptionHandler;
import com.welvaza.utility.NetworkConnectionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrationActivity extends Activity implements OnClickListener
{
	/**
	 * Form inputs looked up once in initialization; every later method reads them directly, so
	 * initialization must run before any of them.
	 */
	private EditText editTextName, editTextEmail, editTextPassword, editTextConfirmPassword, editTextMobileCode, editTextMobileNumber, editTextConfirmCardNumber,
	        editTextCardHolderName, editTextExpireMonth, editTextExpireYear, editTextCardNumber, editTextCardType;
	/**
	 * Error label under the card fields, hidden again whenever the confirm-card-number text
	 * changes.
	 */
	private TextView textViewErrorCCN;
	private Spinner spinnerUserTitle;
	private ArrayAdapter<String> spinnerAdapter;
	private Gson gson;
	private String[] spinnerItems;
	/**
	 * Trimmed copy of the form taken when Next is pressed; showConfirmDialog and callWebService
	 * read this copy rather than the live inputs, so edits made after pressing Next are not sent.
	 */
	private String userName, userPassword, userMobileCode, userMobileNumber, userEmail, userCreditCardType, userCreditCardHolderName, userCCExpireMonth, userCCExpireYear,
	        userCreditCardNumber;
	/**
	 * Spinner text for the title chosen by the user, set by the selection listener and sent as
	 * user_initial.
	 */
	private String selectedInitial;
	private ClickableTextView textViewTermsAndCondition;
	private ImageView imageViewCheckBox, imageViewBackArrow;
	/**
	 * Holds the most recently opened dialog (confirmation or terms/privacy); onBackPressed and the
	 * register callback dismiss whatever it currently refers to.
	 */
	private Dialog dialog;
	private Button buttonNext, buttonReset;
	private String userType;
	/**
	 * Locale code read from preferences in onCreate; an empty value or "en" selects lang_id 1 and
	 * the English link labels, any other value selects lang_id 2.
	 */
	private String currentLanguage;

	/**
	 * Most recent server reply parsed by Gson in the serviceCaller callback.
	 */
	private ResponseHandler responseHandler;
	private CallWebService callWebService;
	/**
	 * Passed through to CallWebService; every request in this class sets it to 1.
	 */
	private int methodType;
	/**
	 * Request body, rebuilt as a new map before each call so keys from one request never carry
	 * over into the next.
	 */
	private Map<String, String> postParameters;
	private SharedPreferences preferences;
	/**
	 * Registration result whose token URL is handed to the payment dialog.
	 */
	private LoginResponse loginResponse;


	/**
	 * Builds the form: binds views, fills the country-code field, makes the two policy words in
	 * the agreement text clickable, fills the title spinner and adds the text watchers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);

		// Must run first, because the lines below use the views and preferences it assigns.
		initialization();

		// Set before the mobile-code watcher is attached, so this starting value is not given a
		// "+" by the watcher.
		editTextMobileCode.setText(getResources().getString(R.string.registration_hint_code));
		// A LinkMovementMethod is needed for the ClickableSpans below to receive taps.
		textViewTermsAndCondition.setMovementMethod(LinkMovementMethod.getInstance());

		List<ClickableWord> clickableWords = new ArrayList<ClickableWord>();

		//Create the clickable word object.
		currentLanguage = preferences.getString(getString(R.string.pref_locale), "");
		// The label is the escaped string literal when a non-English locale is stored and "Terms
		// of Service" otherwise; it must match the wording in the agreement string for
		// setTextWithClickableWords to find it.
		ClickableWord clickableWord = new ClickableWord(

		!TextUtils.isEmpty(currentLanguage) && !currentLanguage.equals("en") ? "\u00e6\u0153\ufffd\u00e5\u2039\u2122\u00e6\u00a2\ufffd\u00e6\u00ac\u00be" : "Terms of Service",

		new ClickableSpan() {
			// Fetches the terms text from the "service" endpoint in the stored language; the
			// success branch in serviceCaller shows it in a dialog.
			public void onClick(View view) {
				methodType = 1;
				postParameters = new HashMap<String, String>();

				// Same language rule as the label: no stored locale or "en" gives lang_id 1, any
				// other locale gives 2.
				if(!TextUtils.isEmpty(currentLanguage) && !currentLanguage.equals("en"))
				postParameters.put("lang_id", "2");
				else 
					postParameters.put("lang_id", "1");
				
				serviceCaller(methodType, postParameters, "service");
			}
		});

		//add the clickable word object to the list.
		clickableWords.add(clickableWord);

		// Second link, built like the first but for the privacy policy and the "privacy" endpoint.
		clickableWord = new ClickableWord(
		!TextUtils.isEmpty(currentLanguage) && !currentLanguage.equals("en") ? "\u00e9\u0161\u00b1\u00e7\u00a7\ufffd\u00e6\u00ac\u0160\u00e6\u201d\u00bf\u00e7\u00ad\u2013" : "Privacy Policy",

		new ClickableSpan() {
			public void onClick(View view) {
				methodType = 1;
				postParameters = new HashMap<String, String>();
				
				if(!TextUtils.isEmpty(currentLanguage) && !currentLanguage.equals("en"))
				postParameters.put("lang_id", "2");
				else 
				postParameters.put("lang_id", "1");
				
				// The reply is handled by the "privacy" branch of serviceCaller, which shows
				// getPrivacy() as HTML.
				serviceCaller(methodType, postParameters, "privacy");
			}
		});

		//add the clickable word object to the list.
		clickableWords.add(clickableWord);

		//setTextWithClickableWords method will replace the clickable word in TextView's string to a clickable word.
		textViewTermsAndCondition.setTextWithClickableWords(getResources().getString(R.string.registration_textview_checkbox), clickableWords);

		// ~~~* Spinner User Title Part *~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

		spinnerItems = getResources().getStringArray(R.array.registration_user_title);
		// Titles come from a string array resource; the selected position indexes this same array
		// in the listener.
		spinnerAdapter = new ArrayAdapter<String>(this, R.layout.row_spinner, spinnerItems);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerUserTitle.setAdapter(spinnerAdapter);
		// The selection is stored instead of being read when Next is pressed, so selectedInitial
		// stays null until the spinner reports its first selection.
		spinnerUserTitle.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Reads the position from the spinner rather than the position argument; both give
				// the current item in this listener.
				int pos = spinnerUserTitle.getSelectedItemPosition();
				selectedInitial = spinnerItems[pos];

			}
		});

		// ~~~* Text Watcher Part *~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

		Selection.setSelection(editTextMobileCode.getText(), editTextMobileCode.getText().length());

		// Keeps a leading "+" on the country code while the user types.
		editTextMobileCode.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			// Empty text is left alone, so resetData can clear the field without a "+"
			// reappearing.
			public void afterTextChanged(Editable s)
			{
				if(s.length() != 0)
				{
					// setText inside afterTextChanged fires this watcher again, but the new text
					// already contains "+", so the second pass does nothing. For example, typing
					// "9" into an empty field gives "+9".
					if(!s.toString().contains("+"))
					{
						editTextMobileCode.setText("+" + s);
						// setText moves the cursor to the start, so it is moved back to the end to
						// let typing continue after the digits.
						Selection.setSelection(editTextMobileCode.getText(), editTextMobileCode.getText().length());
					}
				}

			}
		});

		// Any edit to the confirm-card-number field hides the card error label.
		editTextConfirmCardNumber.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				textViewErrorCCN.setVisibility(View.GONE);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	/**
	 * Looks up every view, registers this activity as the click listener for Next, Reset, Back and
	 * the checkbox, and opens the preferences file named after the app.
	 */
	private void initialization()
	{
		gson = new Gson();
		// The preferences file is named by the app_name string, so anything else that reads these
		// values must open the same name.
		preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		editTextName = (EditText) findViewById(R.id.registrationEditTextUserName);
		editTextEmail = (EditText) findViewById(R.id.registrationEditTextUserEmail);
		editTextPassword = (EditText) findViewById(R.id.registrationEditTextUserPassword);
		editTextConfirmPassword = (EditText) findViewById(R.id.registrationEditTextUserConfirmPassword);
		editTextMobileCode = (EditText) findViewById(R.id.registrationEditTextMobileCode);
		editTextMobileNumber = (EditText) findViewById(R.id.registrationEditTextMobile);
		editTextCardType = (EditText) findViewById(R.id.registrationEditTextCardType);
		editTextCardNumber = (EditText) findViewById(R.id.registrationEditTextCardNumber);
		editTextConfirmCardNumber = (EditText) findViewById(R.id.registrationEditTextConfirmCardNumber);
		editTextCardHolderName = (EditText) findViewById(R.id.registrationEditTextConfirmCardHolderName);
		editTextExpireMonth = (EditText) findViewById(R.id.registrationEditTextConfirmExpireMonth);
		editTextExpireYear = (EditText) findViewById(R.id.registrationEditTextConfirmExpireYear);
		spinnerUserTitle = (Spinner) findViewById(R.id.registrationSpinnerUserTitle);
		textViewTermsAndCondition = (ClickableTextView) findViewById(R.id.registrationTextViewTermsAndCondition);
		textViewErrorCCN = (TextView) findViewById(R.id.registrationTextViewError);
		buttonNext = (Button) findViewById(R.id.registrationButtonNext);
		buttonNext.setOnClickListener(this);
		buttonReset = (Button) findViewById(R.id.registrationButtonReset);
		buttonReset.setOnClickListener(this);
		imageViewBackArrow = (ImageView) findViewById(R.id.registrationImageViewBack);
		imageViewBackArrow.setOnClickListener(this);
		imageViewCheckBox = (ImageView) findViewById(R.id.registrationCheckBox);
		// The image's tag stores the checkbox state as "inactive" or "active"; onClick and
		// resetData switch the drawable and tag together.
		imageViewCheckBox.setTag("inactive");
		imageViewCheckBox.setOnClickListener(this);
	}



	/**
	 * super.onBackPressed finishes the activity first; any dialog still open is then dismissed and
	 * the field cleared.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		if(dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Dispatches taps by view id: Back closes the screen, the checkbox toggles, Reset clears the
	 * form, and Next validates the form and starts the email check.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.registrationImageViewBack:
				RegistrationActivity.this.finish();
				break;

			case R.id.registrationCheckBox:
				// Switches between the checked and unchecked images and flips the tag, which Next
				// later reads to tell whether the terms were accepted.
				if(imageViewCheckBox.getTag().equals("inactive"))
				{
					imageViewCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked));
					imageViewCheckBox.setTag("active");
				}
				else
				{
					imageViewCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_unchecked));
					imageViewCheckBox.setTag("inactive");
				}
				break;

			case R.id.registrationButtonReset:
				resetData();
				break;

			case R.id.registrationButtonNext:
				// --------------------------------------------------------
				// Getting the given data part.

				userName = editTextName.getText().toString().trim();
				userEmail = editTextEmail.getText().toString().trim();
				userMobileCode = editTextMobileCode.getText().toString().trim();
				userMobileNumber = editTextMobileNumber.getText().toString().trim();
				userCreditCardHolderName = editTextCardHolderName.getText().toString().trim();
				userCreditCardType = editTextCardType.getText().toString().trim();
				userCreditCardNumber = editTextCardNumber.getText().toString().trim();
				userCCExpireMonth = editTextExpireMonth.getText().toString().trim();
				userCCExpireYear = editTextExpireYear.getText().toString().trim();
				userPassword = editTextPassword.getText().toString().trim();

				// Checks run in a fixed order and stop at the first failure, which gets an error
				// message and the focus.
				if(TextUtils.isEmpty(userName))
				{
					editTextName.setError(getResources().getString(R.string.registration_validate_userName));
					editTextName.requestFocus();
				}
				else if(!TextUtils.isEmpty(userEmail) && Patterns.EMAIL_ADDRESS.matcher(userEmail).matches())
				{
					// Only reached when the email is non-empty and matches Patterns.EMAIL_ADDRESS;
					// a failing email falls through to the final else.
					if(TextUtils.isEmpty(userMobileCode))
					{
						editTextMobileCode.setError(getResources().getString(R.string.registration_validate_userMobileCode));
						editTextMobileCode.requestFocus();
					}
					else if(TextUtils.isEmpty(userMobileNumber))
					{
						editTextMobileNumber.setError(getResources().getString(R.string.registration_validate_userMobileNumber));
						editTextMobileNumber.requestFocus();
					}
					else if(!checkStartingNumber(userMobileNumber))
					{
						// checkStartingNumber is safe here because the empty-number case has
						// already been handled above.
						editTextMobileNumber.setError(getResources().getString(R.string.registration_error_invalid_number));
						editTextMobileNumber.requestFocus();
					}
					else if(userMobileNumber.length() < 8)
					{
						// Numbers shorter than eight characters show the same invalid-number
						// message as a bad first digit.
						editTextMobileNumber.setError(getResources().getString(R.string.registration_error_invalid_number));
						editTextMobileNumber.requestFocus();
					}
					else if(TextUtils.isEmpty(userPassword))
					{
						editTextPassword.setError(getResources().getString(R.string.registration_validate_userPassword));
						editTextPassword.requestFocus();
					}
					else if(!userPassword.equals(editTextConfirmPassword.getText().toString().trim()))
					{
						// Compares against the trimmed confirmation text; on a mismatch the error
						// is shown on the password field, not on the confirmation field.
						editTextPassword.setError(getResources().getString(R.string.registration_validate_equal_password));
						editTextPassword.requestFocus();
					}
					else if(imageViewCheckBox.getTag().equals("inactive"))
					{
						// An unticked agreement box shows an error through ExceptionHandler
						// instead of an inline field error.
						new ExceptionHandler(getString(R.string.registration_validate_terms), getString(R.string.error_header), RegistrationActivity.this);
					}
					else
					{
						// Everything passed: asks the "emailcheck" endpoint about the email, and a
						// successful reply opens the confirmation dialog.
						methodType = 1;
						postParameters = new HashMap<String, String>();
						postParameters.put("user_email", userEmail);
						serviceCaller(methodType, postParameters, "emailcheck");
					}
				}
				else
				{
					// Shown for an empty email as well as for a malformed one.
					editTextEmail.setError(getResources().getString(R.string.registration_validate_userEmail));
					editTextEmail.requestFocus();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Accepts a number only if its first character is '5', '6', '8' or '9'; for example "91234567"
	 * passes and "71234567" fails. The caller has to make sure the string is not empty, since
	 * charAt(0) is read unguarded.
	 */
	private boolean checkStartingNumber(String userMobileNumber)
	{
		char c = userMobileNumber.charAt(0);

		if(c == '5' || c == '6' || c == '8' || c == '9')
			return true;

		return false;
	}

	/**
	 * Shows the stored form values for review; Submit sends the registration and Cancel only
	 * closes this dialog.
	 */
	private void showConfirmDialog()
	{
		// Replaces the shared dialog field, so onBackPressed and the register callback now refer
		// to this dialog.
		dialog = new Dialog(RegistrationActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirm_dialog);

		TextView textViewTitle, textViewUserName, textViewEmail, textViewMobile, textViewCreditCardType,
		        textViewCreditCardNumber, textViewExpirationDate, textViewSeven, textViewEight, textViewNine,
		        textViewTen;

		textViewTitle = (TextView) dialog.findViewById(R.id.confirmDialogTextViewTitle);
		textViewUserName = (TextView) dialog.findViewById(R.id.confirmDialogTextViewOne);
		textViewEmail = (TextView) dialog.findViewById(R.id.confirmDialogTextViewTwo);
		textViewMobile = (TextView) dialog.findViewById(R.id.confirmDialogTextViewThree);
		textViewCreditCardType = (TextView) dialog.findViewById(R.id.confirmDialogTextViewFour);
		textViewCreditCardNumber = (TextView) dialog.findViewById(R.id.confirmDialogTextViewFive);
		textViewExpirationDate = (TextView) dialog.findViewById(R.id.confirmDialogTextViewSix);
		textViewSeven = (TextView) dialog.findViewById(R.id.confirmDialogTextViewSeven);
		textViewEight = (TextView) dialog.findViewById(R.id.confirmDialogTextViewEight);
		textViewNine = (TextView) dialog.findViewById(R.id.confirmDialogTextViewNine);
		textViewTen = (TextView) dialog.findViewById(R.id.confirmDialogTextViewTen);
		// The shared layout has ten rows; only the first six are used here.
		textViewSeven.setVisibility(View.GONE);
		textViewEight.setVisibility(View.GONE);
		textViewNine.setVisibility(View.GONE);
		textViewTen.setVisibility(View.GONE);

		Button buttonCancel = (Button) dialog.findViewById(R.id.confirmDialogButtonCancel);
		Button buttonSubmit = (Button) dialog.findViewById(R.id.confirmDialogButtonSubmit);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The window is sized to 90% of each screen dimension, for example 972 by 1728 pixels on a
		// 1080 by 1920 display.
		lp.width = (int) (metrics.widthPixels * 0.9);
		lp.height = (int) (metrics.heightPixels * 0.9);
		dialog.getWindow().setAttributes(lp);
		dialog.show();

		textViewTitle.setText(getResources().getString(R.string.registration_confirm_thanks));
		textViewUserName.setText(getResources().getString(R.string.registration_confirm_userName) + " : " + selectedInitial + " " + userName);
		textViewEmail.setText(getResources().getString(R.string.registration_confirm_userEmail) + " : " + userEmail);
		textViewMobile.setText(getResources().getString(R.string.registration_confirm_userMobile) + " : " + userMobileCode + " " + userMobileNumber);
		textViewCreditCardType.setText(getResources().getString(R.string.registration_confirm_userCCType) + " : " + userCreditCardType);

		// The entered card number has seven "X" characters appended before grouping.
		StringBuilder str = new StringBuilder(userCreditCardNumber).append("XXXXXXX");

		// Group the displayed number in blocks of four characters
		for(int idx = str.length() - 4; idx > 0; idx -= 4)
		{
			// Spaces are inserted every four characters counting back from the end. For example,
			// "1234" becomes "1234XXXXXXX" (11 characters); a space goes in at index 7 and then at
			// index 3, giving "123 4XXX XXXX".
			str.insert(idx, " ");
		}

		textViewCreditCardNumber.setText(getResources().getString(R.string.registration_confirm_userCCNumber) + " : " + str);
		textViewExpirationDate.setText(getResources().getString(R.string.registration_confirm_expirationDate) + " : " + userCCExpireMonth + "/" + userCCExpireYear);

		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		// Submit leaves the dialog open; the register branch of serviceCaller dismisses it when
		// the server reports success.
		buttonSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				callWebService();
			}
		});
	}

	/**
	 * Sends the stored copy of the form to "register" with user_platform set to "1"; the card
	 * values are not part of this request.
	 */
	private void callWebService()
	{
		methodType = 1;
		postParameters = new HashMap<String, String>();
		postParameters.put("user_initial", selectedInitial);
		postParameters.put("user_name", userName);
		postParameters.put("user_email", userEmail);
		postParameters.put("user_password", userPassword);
		postParameters.put("user_country_code", userMobileCode);
		postParameters.put("user_mobile", userMobileNumber);
		postParameters.put("user_platform", "1");
		serviceCaller(methodType, postParameters, "register");
	}
	
	/**
	 * Creates a CallWebService task for the given endpoint segment and runs it. The callback
	 * re-checks the connection, parses the reply into ResponseHandler and chooses what to do from
	 * the segment and the status. Any exception thrown in this method is caught and ignored.
	 */
	private void serviceCaller(int methodType, Map<String, String> postParameters, final String mUrlSegment)
	{

		try
		{
			// Connectivity is checked before the request and again when the result arrives.
			if(new NetworkConnectionHandler(this).isOnline())
			{
				callWebService = new CallWebService(RegistrationActivity.this, mUrlSegment, postParameters, new ServicesListenerInter() {

					@Override
					public void onGetResult(String result)
					{
						// If the connection drops while the request is running, the reply is not
						// parsed and a no-connection error is shown.
						if(new NetworkConnectionHandler(RegistrationActivity.this).isOnline())
						{
							if(!TextUtils.isEmpty(result))
							{
								// An empty or null result skips parsing and goes to the
								// empty-response error below.
								responseHandler  = gson.fromJson(result, ResponseHandler.class);
								
								if(responseHandler.isStatus())
								{
									// On success the next step depends on the endpoint:
									// "emailcheck" opens the confirmation dialog, "register" opens
									// the payment dialog, and "service" or "privacy" shows the
									// policy text.
									if(mUrlSegment.equals("emailcheck"))
									{
										showConfirmDialog();
									}
									else if(mUrlSegment.equals("register"))
									{
										// The dialog field is expected to hold the confirmation
										// dialog here, since "register" is only sent from its
										// Submit button.
										dialog.dismiss();

										loginResponse = responseHandler.getResponse().getLoginResponse();
										
										Log.e("TAG", "Registration token url received");
										
										// The payment dialog receives the token URL from the login
										// part of the response.
										AirportTransferDialogForPaymentRegistration ATPdialog = new AirportTransferDialogForPaymentRegistration(RegistrationActivity.this, loginResponse.getUser_tokenurl());
										ATPdialog.show();

									}
									else if(mUrlSegment.equals("service"))
									{
										// View.GONE hides the OK button and makes
										// showSuccessDialog render the text as HTML in the
										// WebView.
										showSuccessDialog(getResources().getString(R.string.registration_dialog_termsofservice), responseHandler.getResponse().getService(), View.GONE, true);
									}
									else if(mUrlSegment.equals("privacy"))
									{
										showSuccessDialog(getResources().getString(R.string.registration_dialog_privacypolicy), responseHandler.getResponse().getPrivacy(), View.GONE, true);
									}
								}
								else
								{
									// Failure status codes map to their own string resources; 23
									// and 25 also move focus to the email field, and 60, 61 and 63
									// move it to the card number field.
									if(responseHandler.getStatusCode().equals("11"))
									{
										new ExceptionHandler(getString(R.string.registration_error_11), getString(R.string.error_header), RegistrationActivity.this);
									}
									else if(responseHandler.getStatusCode().equals("13"))
									{
										new ExceptionHandler(getString(R.string.registration_error_13), getString(R.string.error_header), RegistrationActivity.this);
									}
									else if(responseHandler.getStatusCode().equals("23"))
									{
										editTextEmail.requestFocus();
										new ExceptionHandler(getString(R.string.registration_error_23), getString(R.string.error_header), RegistrationActivity.this);
									}
									else if(responseHandler.getStatusCode().equals("25"))
									{
										editTextEmail.requestFocus();
										new ExceptionHandler(getString(R.string.registration_error_25), getString(R.string.error_header), RegistrationActivity.this);
									}
									else if(responseHandler.getStatusCode().equals("60"))
									{
										editTextCardNumber.requestFocus();
										new ExceptionHandler(getString(R.string.registration_error_60), getString(R.string.error_header), RegistrationActivity.this);
									}
									else if(responseHandler.getStatusCode().equals("61"))
									{
										editTextCardNumber.requestFocus();
										new ExceptionHandler(getString(R.string.registration_error_61), getString(R.string.error_header), RegistrationActivity.this);
									}
									else if(responseHandler.getStatusCode().equals("63"))
									{
										editTextCardNumber.requestFocus();
										new ExceptionHandler(getString(R.string.registration_error_63), getString(R.string.error_header), RegistrationActivity.this);
									}
									else
									{
										// Any unlisted status code shows the same message as an
										// empty response.
										new ExceptionHandler(getString(R.string.login_response_empty), getString(R.string.error_header), RegistrationActivity.this);
									}
								}

							}
							else
							{
								new ExceptionHandler(getString(R.string.login_response_empty), getString(R.string.error_header), RegistrationActivity.this);
							}
						}
						else
						{
							new ExceptionHandler(getString(R.string.no_internet_connection), getString(R.string.error_header), RegistrationActivity.this);
						}
					}
				}, methodType);
			}
			else
			{
				// Offline at call time: only the no-connection message is shown here.
				new ExceptionHandler(getString(R.string.no_internet_connection), getString(R.string.error_header), this);
			}

			// On Honeycomb and later, executeOnExecutor with THREAD_POOL_EXECUTOR lets this task
			// run in parallel with other AsyncTasks instead of waiting on the serial default
			// executor.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				callWebService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				callWebService.execute();

		}
		catch(Exception e)
		{
			
		}
	}

	/**
	 * Sends the stored card number to the "creditcardcheck" endpoint, which none of the success
	 * branches in serviceCaller handle.
	 */
	@SuppressWarnings("unused")
	private void checkCreditCardnumber()
	{
		methodType = 1;
		postParameters = new HashMap<String, String>();
		postParameters.put("user_cc", userCreditCardNumber);
		serviceCaller(methodType, postParameters, "creditcardcheck");
	}

	/**
	 * Opens a dialog with a title and a message. With visibility VISIBLE the message is plain text
	 * and the OK button is shown; with any other value the message is loaded as HTML into the
	 * WebView and the OK row takes that visibility.
	 */
	public void showSuccessDialog(String title, String message, int visibility, boolean cancelable)
	{
		dialog = new Dialog(RegistrationActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.successful_dialog);
		// The callers here pass true, so back or an outside tap can close the dialog, since they
		// also hide the OK button.
		dialog.setCancelable(cancelable);

		TextView textViewTitle, textViewFirst;
		WebView webViewSecond;

		textViewTitle = (TextView) dialog.findViewById(R.id.successfulDialogTextViewTitle);
		textViewFirst = (TextView) dialog.findViewById(R.id.successfulDialogTextViewFirst);
		webViewSecond = (WebView) dialog.findViewById(R.id.successfulDialogTextViewSecond);

		View dividerView = dialog.findViewById(R.id.successfulDialogDividerView);
		LinearLayout layoutButtonOK = (LinearLayout) dialog.findViewById(R.id.successfulDialogLinearLayoutButtonOk);
		Button buttonOK = (Button) dialog.findViewById(R.id.successfulDialogButtonOk);

		dividerView.setVisibility(View.GONE);
		textViewFirst.setVisibility(View.GONE);
		webViewSecond.setVisibility(View.VISIBLE);

		// The same argument controls both the OK row and which view shows the message.
		layoutButtonOK.setVisibility(visibility);

		textViewTitle.setText(title);
		if(visibility == View.VISIBLE)
		{
			textViewFirst.setVisibility(View.VISIBLE);
			webViewSecond.setVisibility(View.GONE);
			textViewFirst.setText(message);
		}
		else
		{
			textViewFirst.setVisibility(View.GONE);
			webViewSecond.setVisibility(View.VISIBLE);
			// A null base URL loads the HTML string as UTF-8 text/html without resolving relative
			// links against any site.
			webViewSecond.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
		}

		dialog.show();

		// OK, when it is visible, goes to the home screen instead of back to this form.
		buttonOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();

				Intent i = new Intent(RegistrationActivity.this, WelvazaHomeActivity.class);
				i.putExtra("gcm", true);
				// NEW_TASK together with CLEAR_TASK removes the existing activities, so Back from
				// home does not return to registration; finish() also closes this activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			}
		});
	}
	
	/**
	 * Stores the account fields from a login response in the app preferences and sets the loggedIn
	 * flag, keeping the user type in a field as well.
	 */
	public void saveResponseToSharedPreference(LoginResponse loginResponse)
	{
		userType = loginResponse.getUserType();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("userEmail", loginResponse.getUserEmail());
		editor.putString("userId", loginResponse.getUserId());
		editor.putString("userType", loginResponse.getUserType());
		editor.putString("userName", loginResponse.getUserName());
		editor.putString("userInitial", loginResponse.getUserInitial());
		// commit() writes synchronously and blocks until the values are saved.
		editor.putBoolean("loggedIn", true);
		editor.commit();
	}

	/**
	 * Empties every text input and unticks the agreement box; the title spinner and card type
	 * field keep their values.
	 */
	private void resetData()
	{
		editTextName.setText("");
		editTextEmail.setText("");
		editTextPassword.setText("");
		editTextConfirmPassword.setText("");
		// Clearing leaves the country code field empty, because the watcher ignores empty text and
		// does not restore the "+".
		editTextMobileCode.setText("");
		editTextMobileNumber.setText("");
		editTextCardNumber.setText("");
		editTextConfirmCardNumber.setText("");
		editTextCardHolderName.setText("");
		editTextExpireMonth.setText("");
		editTextExpireYear.setText("");
		
		// The tag is checked first, so an already-unticked box is left as it is.
		if (imageViewCheckBox.getTag().equals("active")){
			imageViewCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_unchecked));
			imageViewCheckBox.setTag("inactive");
		}
	}
}
