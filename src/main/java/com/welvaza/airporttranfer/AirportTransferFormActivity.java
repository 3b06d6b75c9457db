/*
 * Collects an airport transfer booking on one Android screen, prices it through a web service and
 * then submits it. Start-up fetches the country list, choosing a country fetches its districts,
 * Next validates the form and asks for a price, and the confirm dialog's submit button sends the
 * booking, after which a success dialog returns to the home screen. All four requests pass through
 * serviceCaller, whose single callback picks its handling by the URL segment string, so each
 * request's segment name must match a branch there. Form values are copied into fields when Next
 * is pressed and read later by the confirm dialog and the booking request, and one Dialog field
 * holds whichever dialog was opened last.
 */
package com.welvaza.airporttranfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.welvaza.R;
import com.welvaza.adapter.NothingSelectedSpinnerAdapter;
import com.welvaza.handleservice.CallWebService;
import com.welvaza.handleservice.ServicesListenerInter;
import com.welvaza.home.WelvazaHomeActivity;
import com.welvaza.model.CountryResponse;
import com.welvaza.model.DistrictResponse;
import com.welvaza.model.ResponseHandler;
import com.welvaza.utility.ExceptionHandler;
import com.welvaza.utility.NetworkConnectionHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

/**
 * The activity is its own click listener for the back arrow, the date row, the two count fields
 * and the Reset and Next buttons; onClick tells them apart by view id.
 */
public class AirportTransferFormActivity extends Activity implements OnClickListener {

	private ImageView imageViewBackArrow;
	/**
	 * Passenger and luggage counts are shown in these text views but are chosen from a dialog,
	 * never typed.
	 */
	private TextView textViewNoOfPassenger, textViewNoOfLuggage, textViewTitle,
			textViewEstimatedTime, textViewDestination;
	private LinearLayout linearLayoutCalander, linearLayoutFlight;
	private Button buttonCarModel, buttonReset, buttonNext;
	private Dialog dateTimeDialog;
	private Spinner spinnerPassengerTitle, spinnerStates, spinnerDistrict;
	private EditText editTextPassengerName, editTextFlightNo, editTextLocation,
			editTextPassengerContactNumber, editTextPassengerEmail;
	/**
	 * Snapshot of the form taken when Next is pressed; the confirm dialog and the booking request
	 * read these fields rather than the views. transportationType and vehicleType come from the
	 * starting intent, selectedInitial from the title spinner, and the two counts from the
	 * selection dialog.
	 */
	private String transportationType, vehicleType, selectedInitial,
			numberOfPassenger, numberOfLuggage, passengerName,
			estimatedTimeOfArrival, passengerContactNumber,
			passengerEmail, location, flightNumber;
	
	/**
	 * Scratch array reused for every picker's displayed strings; it is overwritten in turn, so
	 * each picker must receive its array before the next list is built.
	 */
	private String[] values;
	private SharedPreferences preferences;
	private String[] passengerTitleValues;
	private ArrayAdapter<String> spinnerPassengerTitleAdapter;
	/**
	 * Passed through to CallWebService with every request; this screen always sets it to 1.
	 */
	private int methodType;
	/**
	 * Replaced by a new map before each request, so keys from one request never carry into the
	 * next.
	 */
	private Map<String, String> postParameters;
	private CallWebService callWebService;
	private ResponseHandler responseHandler;
	private ArrayAdapter<CountryResponse> spinnerStateAdapter;
	private List<CountryResponse> stateValues;
	private Gson gson;
	private List<DistrictResponse> districtValues;
	private ArrayAdapter<DistrictResponse> spinnerDistrictAdapter;
	/**
	 * Set by the state and district spinners; selectedDistrict stays null until a real district
	 * row is picked, and Next refuses to continue while it is null.
	 */
	private CountryResponse selectedCountry;
	private DistrictResponse selectedDistrict;
	private NumberPicker numberPickerDay, numberPickerMonth, numberPickerYear,
			numberPickerHour, numberPickerMinute;
	/**
	 * Captured when the date dialog opens; the month listener later reads today's day of month
	 * from it.
	 */
	private Calendar calendar;
	private TextView dateTimeTextViewCancel, dateTimeTextViewDone;
	/**
	 * Scratch int reused as the seed for the year, day, month and hour pickers.
	 */
	private int value;
	/**
	 * Amounts from the price reply, kept as strings and sent back unchanged in the booking
	 * request.
	 */
	private String paidAmount, originalAmount, discount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airporttransferform);

		// Must run before the lines below, because it loads the preferences and binds the views
		// they write to.
		initialization();

		Intent intent = getIntent();
		// transportationType and vehicleType come from the starting intent and steer the layout,
		// the count choices and the booking codes.
		transportationType = intent.getStringExtra("transportationType");
		vehicleType = intent.getStringExtra("vehicleType");

		// Set Particular Text from previous Screen
		editTextPassengerEmail.setText(preferences.getString("userEmail", ""));
		buttonCarModel.setText(vehicleType);
		textViewTitle.setText(transportationType);

		// For the arrival type the flight number row is shown and the place field is labelled as a
		// destination; any other type hides the flight row and labels the field as a pickup point.
		if (transportationType
				.equalsIgnoreCase(getResources().getString(
						R.string.atlist_textview_arrival))) {
			linearLayoutFlight.setVisibility(View.VISIBLE);
			textViewDestination.setText(getResources().getString(
					R.string.atf_textview_destination));
			textViewEstimatedTime.setHint(getResources().getString(
					R.string.atf_hint_eta));
		} else {
			linearLayoutFlight.setVisibility(View.GONE);
			textViewDestination.setText(getResources().getString(
					R.string.atf_textview_pickup));
			textViewEstimatedTime.setHint(getResources().getString(
					R.string.atf_hint_pickup));
		}

		passengerTitleValues = getResources().getStringArray(
				R.array.registration_user_title);
		spinnerPassengerTitleAdapter = new ArrayAdapter<String>(this,
				R.layout.row_spinner, passengerTitleValues);
		spinnerPassengerTitleAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPassengerTitle.setAdapter(spinnerPassengerTitleAdapter);

		spinnerPassengerTitle
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// The selected position indexes the same resource array the adapter shows,
						// so selectedInitial is always one of that array's strings, which the
						// confirm dialog later compares against.
						int sposition = spinnerPassengerTitle
								.getSelectedItemPosition();
						selectedInitial = passengerTitleValues[sposition];
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// First request: the country list. lang_id is "2" whenever a stored locale exists and is
		// not "en", otherwise "1", so an unset locale counts as English; the district and booking
		// requests repeat this rule.
		methodType = 1;
		postParameters = new HashMap<String, String>();
		postParameters.put("flag", "0");
		postParameters.put("user_id", preferences.getString("userId", ""));
		if (!TextUtils.isEmpty(preferences.getString(
				getString(R.string.pref_locale), ""))
				&& !preferences.getString(getString(R.string.pref_locale), "")
						.equals("en"))
			postParameters.put("lang_id", "2");
		else
			postParameters.put("lang_id", "1");

		// The reply lands in serviceCaller's "country" branch, which fills the state spinner.
		serviceCaller(methodType, postParameters,
				"country");
	}

	/**
	 * Binds views and listeners once. The preferences file is named after the app_name string and
	 * opened in private mode; userEmail, userId and the locale are all read from it.
	 */
	private void initialization() {
		gson = new Gson();
		preferences = getSharedPreferences(
				getResources().getString(R.string.app_name), MODE_PRIVATE);
		imageViewBackArrow = (ImageView) findViewById(R.id.atfImageViewBack);
		imageViewBackArrow.setOnClickListener(this);
		linearLayoutCalander = (LinearLayout) findViewById(R.id.atfLinearLayoutCalander);
		linearLayoutCalander.setOnClickListener(this);
		linearLayoutFlight = (LinearLayout) findViewById(R.id.atfLinearLayoutFlight);
		buttonCarModel = (Button) findViewById(R.id.atfButtonCarModel);
		editTextPassengerName = (EditText) findViewById(R.id.atfEditTextUserName);
		editTextFlightNo = (EditText) findViewById(R.id.atfEditTextFlightNo);
		editTextLocation = (EditText) findViewById(R.id.atfEditTextLocation);
		editTextPassengerContactNumber = (EditText) findViewById(R.id.atfEditTextPassengerContactNumber);
		editTextPassengerEmail = (EditText) findViewById(R.id.atfEditTextEmail);
		textViewEstimatedTime = (TextView) findViewById(R.id.atfTextViewCalanderDate);
		textViewTitle = (TextView) findViewById(R.id.atfTextViewTitle);
		textViewDestination = (TextView) findViewById(R.id.atfTextViewDestination);
		textViewNoOfPassenger = (TextView) findViewById(R.id.atfTVNoOfPassenger);
		textViewNoOfLuggage = (TextView) findViewById(R.id.atfTVNoOfLuggage);
		textViewNoOfPassenger.setOnClickListener(this);
		textViewNoOfLuggage.setOnClickListener(this);
		spinnerPassengerTitle = (Spinner) findViewById(R.id.atfSpinnerUserTitle);
		spinnerStates = (Spinner) findViewById(R.id.atfSpinnerState);
		spinnerDistrict = (Spinner) findViewById(R.id.atfSpinnerDistrict);
		buttonReset = (Button) findViewById(R.id.atfButtonReset);
		buttonNext = (Button) findViewById(R.id.atfButtonNext);
		buttonReset.setOnClickListener(this);
		buttonNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.atfImageViewBack:
			onBackPressed();
			break;
		// A new bottom-anchored, full-width date and time dialog is built on every tap;
		// initializeDialogItems seeds the pickers with the current time before the month listener
		// is attached.
		case R.id.atfLinearLayoutCalander:
			dateTimeDialog = new Dialog(this, R.style.SampleThemeLight);
			dateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dateTimeDialog.setContentView(R.layout.datetime_picker);
			dateTimeDialog.setCanceledOnTouchOutside(true);
			dateTimeDialog.getWindow().setGravity(Gravity.BOTTOM);
			dateTimeDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			dateTimeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);

			initializeDialogItems(dateTimeDialog);

			numberPickerMonth
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

						@Override
						public void onValueChange(NumberPicker picker,
								int oldVal, int newVal) {
							// The picker's value is only an index, so the month number is read
							// from its displayed string, e.g. index 3 shows "04", which selects
							// the 30-day branch.
							int monthVal = Integer
									.valueOf(numberPickerMonth
											.getDisplayedValues()[newVal]);
							// Clearing the displayed strings first lets the day range change
							// without clashing with the length of the previous array.
							numberPickerDay.setDisplayedValues(null);
							if (monthVal == 1 || monthVal == 3 || monthVal == 5
									|| monthVal == 7 || monthVal == 8
									|| monthVal == 10 || monthVal == 12) {
								values = new String[31];
								for (int i = 0; i < values.length; i++) {
									if (i < 9) {
										values[i] = "0"
												+ String.valueOf(i + 1);
									} else {
										values[i] = String.valueOf(i + 1);
									}
								}
							} else if (monthVal == 4 || monthVal == 6
									|| monthVal == 9 || monthVal == 11) {
								values = new String[30];
								for (int i = 0; i < values.length; i++) {
									if (i < 9) {
										values[i] = "0"
												+ String.valueOf(i + 1);
									} else {
										values[i] = String.valueOf(i + 1);
									}
								}
							} else if (monthVal == 2
									&& Integer
											.valueOf(numberPickerYear
													.getDisplayedValues()[numberPickerYear
													.getValue()]) % 4 == 0) {
								values = new String[29];
								for (int i = 0; i < values.length; i++) {
									if (i < 9) {
										values[i] = "0"
												+ String.valueOf(i + 1);
									} else {
										values[i] = String.valueOf(i + 1);
									}
								}
							} else if (monthVal == 2
									&& Integer
											.valueOf(numberPickerYear
													.getDisplayedValues()[numberPickerYear
													.getValue()]) % 4 != 0) {
								values = new String[28];
								for (int i = 0; i < values.length; i++) {
									if (i < 9) {
										values[i] = "0"
												+ String.valueOf(i + 1);
									} else {
										values[i] = String.valueOf(i + 1);
									}
								}
							}

							// The range runs over indexes 0 to length-1, and each index shows day
							// index+1 padded to two digits, e.g. index 0 shows "01".
							numberPickerDay.setMaxValue(values.length - 1);
							numberPickerDay.setMinValue(0);
							numberPickerDay.setDisplayedValues(values);

							// After any month change the day snaps back to today's day of month,
							// e.g. on the 12th it lands on index 11, showing "12".
							value = calendar.get(Calendar.DATE);
							numberPickerDay.setValue(value - 1);

						}
					});
			dateTimeDialog.show();
			break;
		case R.id.atfTVNoOfPassenger:
			showSelectionDialog("passenger");
			break;
		case R.id.atfTVNoOfLuggage:
			showSelectionDialog("luggage");
			break;
		case R.id.atfButtonReset:
			resetAllFields();
			break;
		case R.id.atfButtonNext:
			// Snapshot of the typed values; the confirm dialog and callWebService use these copies
			// rather than the views.
			passengerName = editTextPassengerName.getText().toString().trim();
			flightNumber = editTextFlightNo.getText().toString().trim();
			location = editTextLocation.getText().toString().trim();
			passengerContactNumber = editTextPassengerContactNumber.getText()
					.toString().trim();
			passengerEmail = editTextPassengerEmail.getText().toString().trim();
			estimatedTimeOfArrival = textViewEstimatedTime
					.getText().toString().trim();

			// Checks run in this order and stop at the first failure: text fields get an inline
			// error and focus, while the counts and district get a toast. The flight number is
			// checked only after all of these pass, and only for arrivals.
			if (TextUtils.isEmpty(passengerName)) {
				editTextPassengerName
						.setError(getResources()
								.getString(
										R.string.atf_validate_passengerName));
				editTextPassengerName.requestFocus();
			} else if (TextUtils.isEmpty(estimatedTimeOfArrival)) {
				textViewEstimatedTime
						.setError(getResources().getString(
								R.string.atf_validate_time));
				textViewEstimatedTime.requestFocus();
			} else if (TextUtils.isEmpty(location)) {
				editTextLocation
						.setError(getResources().getString(
								R.string.atf_validate_location));
				editTextLocation.requestFocus();
			} else if (TextUtils.isEmpty(passengerContactNumber)) {
				editTextPassengerContactNumber
						.setError(getResources().getString(
								R.string.registration_error_invalid_number));
				editTextPassengerContactNumber.requestFocus();
			} else if (!checkStartingNumber(passengerContactNumber)) {
				editTextPassengerContactNumber
						.setError(getResources().getString(
								R.string.registration_error_invalid_number));
				editTextPassengerContactNumber.requestFocus();
			} else if (passengerContactNumber.length() < 8) {
				editTextPassengerContactNumber
						.setError(getResources().getString(
								R.string.registration_error_invalid_number));
				editTextPassengerContactNumber.requestFocus();
			} else if (TextUtils.isEmpty(passengerEmail)
					|| !Patterns.EMAIL_ADDRESS.matcher(passengerEmail)
							.matches()) {
				editTextPassengerEmail.setError(getResources().getString(
						R.string.atf_validate_email));
				editTextPassengerEmail.requestFocus();
			} else if (TextUtils.isEmpty(numberOfPassenger)) {
				Toast.makeText(this,
						getResources().getString(R.string.atf_validate_passenger),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(numberOfLuggage)) {
				Toast.makeText(this,
						getResources().getString(R.string.atf_validate_luggage),
						Toast.LENGTH_SHORT).show();
			} else if (selectedDistrict == null) {
				Toast.makeText(this,
						getResources().getString(R.string.atf_validate_district),
						Toast.LENGTH_LONG).show();
			} else {
				// Only arrivals require a flight number; departures go straight to the price
				// request.
				if (transportationType
						.equalsIgnoreCase(getResources()
								.getString(
										R.string.atlist_textview_arrival))) {
					if (TextUtils.isEmpty(flightNumber)) {
						editTextFlightNo
								.setError(getResources()
										.getString(
												R.string.atf_validate_flightNo));
						editTextFlightNo.requestFocus();
					} else {
						// Price request: its reply stores the amounts and opens the confirm
						// dialog. selectedCountry is set here because a district can only be
						// picked after a country's districts were loaded.
						methodType = 1;
						postParameters = new HashMap<String, String>();
						postParameters.put("user_id",
								preferences.getString("userId", ""));
						postParameters.put("country_id",
								selectedCountry.getCountryId());

						serviceCaller(methodType, postParameters,
								"getPriceForAirportTransfer");
					}
				} else {
					// The same price request for non-arrival types, sent without any flight check.
					methodType = 1;
					postParameters = new HashMap<String, String>();
					postParameters.put("user_id",
							preferences.getString("userId", ""));
					postParameters.put("country_id",
							selectedCountry.getCountryId());

					serviceCaller(methodType, postParameters,
							"getPriceForAirportTransfer");
				}
			}
			break;
		}
	}

	/**
	 * Reuses the dateTimeDialog field, so that field always refers to the dialog opened most
	 * recently. type is "passenger" or "luggage" and decides which count each option writes.
	 */
	private void showSelectionDialog(final String type) {
		dateTimeDialog = new Dialog(this);
		dateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dateTimeDialog.setContentView(R.layout.dialog_single_choice);
		TextView textViewTitle = (TextView) dateTimeDialog
				.findViewById(R.id.dialogSingleChoiceTVTitle);
		TextView textViewOne = (TextView) dateTimeDialog
				.findViewById(R.id.dialogSingleChoiceTVOne);
		TextView textViewTwo = (TextView) dateTimeDialog
				.findViewById(R.id.dialogSingleChoiceTVTwo);
		TextView textViewThree = (TextView) dateTimeDialog
				.findViewById(R.id.dialogSingleChoiceTVThree);
		TextView textViewFour = (TextView) dateTimeDialog
				.findViewById(R.id.dialogSingleChoiceTVFour);
		TextView textViewFive = (TextView) dateTimeDialog
				.findViewById(R.id.dialogSingleChoiceTVFive);
		TextView textViewSix = (TextView) dateTimeDialog
				.findViewById(R.id.dialogSingleChoiceTVSix);
		View viewSix = dateTimeDialog.findViewById(R.id.view6);
		View viewSeven = dateTimeDialog.findViewById(R.id.view7);

		if (type.equals("passenger")) {
			textViewTitle.setText(getResources().getString(
					R.string.atf_textview_select_passengers));
		} else if (type.equals("luggage")) {
			textViewTitle.setText(getResources().getString(
					R.string.atf_textview_select_luggage));
		}

		// For the vehicle type matching the string resource compared here, the fifth and sixth
		// options and two dividers are hidden, capping the count at 4; every other type offers 1
		// to 6.
		if (vehicleType.equalsIgnoreCase(getResources().getString(
				R.string.atlist_car_benz))) {
			textViewFive.setVisibility(View.GONE);
			textViewSix.setVisibility(View.GONE);
			viewSix.setVisibility(View.GONE);
			viewSeven.setVisibility(View.GONE);
		} else {
			textViewFive.setVisibility(View.VISIBLE);
			textViewSix.setVisibility(View.VISIBLE);
			viewSix.setVisibility(View.VISIBLE);
			viewSeven.setVisibility(View.VISIBLE);
		}

		// The six listeners differ only in the string they store, "1" to "6". Each writes both the
		// field and its text view and then closes the dialog.
		textViewOne.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type.equals("passenger")) {
					numberOfPassenger = "1";
					textViewNoOfPassenger.setText(numberOfPassenger);
				} else if (type.equals("luggage")) {
					numberOfLuggage = "1";
					textViewNoOfLuggage.setText(numberOfLuggage);
				}
				dateTimeDialog.dismiss();
			}
		});
		textViewTwo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type.equals("passenger")) {
					numberOfPassenger = "2";
					textViewNoOfPassenger.setText(numberOfPassenger);
				} else if (type.equals("luggage")) {
					numberOfLuggage = "2";
					textViewNoOfLuggage.setText(numberOfLuggage);
				}
				dateTimeDialog.dismiss();
			}
		});
		textViewThree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type.equals("passenger")) {
					numberOfPassenger = "3";
					textViewNoOfPassenger.setText(numberOfPassenger);
				} else if (type.equals("luggage")) {
					numberOfLuggage = "3";
					textViewNoOfLuggage.setText(numberOfLuggage);
				}
				dateTimeDialog.dismiss();
			}
		});
		textViewFour.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type.equals("passenger")) {
					numberOfPassenger = "4";
					textViewNoOfPassenger.setText(numberOfPassenger);
				} else if (type.equals("luggage")) {
					numberOfLuggage = "4";
					textViewNoOfLuggage.setText(numberOfLuggage);
				}
				dateTimeDialog.dismiss();
			}
		});
		textViewFive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type.equals("passenger")) {
					numberOfPassenger = "5";
					textViewNoOfPassenger.setText(numberOfPassenger);
				} else if (type.equals("luggage")) {
					numberOfLuggage = "5";
					textViewNoOfLuggage.setText(numberOfLuggage);
				}
				dateTimeDialog.dismiss();
			}
		});
		textViewSix.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type.equals("passenger")) {
					numberOfPassenger = "6";
					textViewNoOfPassenger.setText(numberOfPassenger);
				} else if (type.equals("luggage")) {
					numberOfLuggage = "6";
					textViewNoOfLuggage.setText(numberOfLuggage);
				}
				dateTimeDialog.dismiss();
			}
		});
		dateTimeDialog.show();
	}

	/**
	 * Returns true only when the first character is 5, 6, 8 or 9, e.g. "61234567" is true and
	 * "71234567" is false. The caller checks for an empty string first, since charAt(0) throws on
	 * one.
	 */
	private boolean checkStartingNumber(String userMobileNumber) {
		boolean mCorrect = true;

		char firstNumber = userMobileNumber.charAt(0);

		if (firstNumber == '5' || firstNumber == '6' || firstNumber == '8'
				|| firstNumber == '9') {
			mCorrect = true;
		} else {
			mCorrect = false;
		}

		return mCorrect;
	}

	/**
	 * Seeds all five pickers with index ranges from 0 to n-1 plus displayed strings, so getValue
	 * returns an index and the visible text is getDisplayedValues()[getValue()]. Wrapping is
	 * turned off on each picker.
	 */
	@SuppressWarnings("deprecation")
	private void initializeDialogItems(final Dialog dateTimeDialog) {
		calendar = Calendar.getInstance();
		numberPickerDay = (NumberPicker) dateTimeDialog
				.findViewById(R.id.dateTimeNumberPickerDate);
		numberPickerDay.setWrapSelectorWheel(false);
		numberPickerMonth = (NumberPicker) dateTimeDialog
				.findViewById(R.id.dateTimeNumberPickerMonth);
		numberPickerMonth.setWrapSelectorWheel(false);
		numberPickerYear = (NumberPicker) dateTimeDialog
				.findViewById(R.id.dateTimeNumberPickerYear);
		numberPickerYear.setWrapSelectorWheel(false);
		numberPickerHour = (NumberPicker) dateTimeDialog
				.findViewById(R.id.dateTimeNumberPickerHour);
		numberPickerHour.setWrapSelectorWheel(false);
		numberPickerMinute = (NumberPicker) dateTimeDialog
				.findViewById(R.id.dateTimeNumberPickerMinute);
		numberPickerMinute.setWrapSelectorWheel(false);

		dateTimeTextViewCancel = (TextView) dateTimeDialog
				.findViewById(R.id.dateTimeTextViewCancel);
		dateTimeTextViewDone = (TextView) dateTimeDialog
				.findViewById(R.id.dateTimeTextViewDone);

		// Cancel only closes the dialog; the form's time stays as it was.
		dateTimeTextViewCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dateTimeDialog.dismiss();
			}
		});

		dateTimeTextViewDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the "dd-MM-yyyy HH:mm" text that compareDateToCurrentDate parses; every
				// part comes from a displayed string, two digits each except the four-digit year.
				StringBuilder stringDate = new StringBuilder()
						.append(numberPickerDay
								.getDisplayedValues()[numberPickerDay
								.getValue()])
						.append("-")
						.append(numberPickerMonth
								.getDisplayedValues()[numberPickerMonth
								.getValue()]).append("-")
						.append(numberPickerYear.getDisplayedValues()[numberPickerYear
								.getValue()]).append(" ")
						.append(numberPickerHour.getDisplayedValues()[numberPickerHour
								.getValue()]).append(":")
						.append(numberPickerMinute.getDisplayedValues()[numberPickerMinute
								.getValue()]);

				// Only a time inside the allowed window is written to the form and closes the
				// dialog; otherwise an error dialog is shown and the picker stays open for another
				// try.
				boolean comparisonResult = compareDateToCurrentDate(stringDate);
				if (comparisonResult) {
					dateTimeDialog.dismiss();
					textViewEstimatedTime.setText(stringDate);
				} else {
					new ExceptionHandler(
							getString(R.string.atf_error_bookingdate),
							getString(R.string.error_header),
							AirportTransferFormActivity.this);
				}
			}
		});

		// Five consecutive years starting from the current one: index 0 is this year and index 4
		// is four years later.
		values = new String[5];
		value = calendar.get(Calendar.YEAR);
		for (int i = 0; i < values.length; i++) {
			values[i] = String.valueOf(value);
			value++;
		}
		numberPickerYear.setMaxValue(values.length - 1);
		numberPickerYear.setMinValue(0);
		numberPickerYear.setDisplayedValues(values);

		// The day picker starts with 31 entries whatever the current month is; only a later month
		// change rebuilds it.
		values = new String[31];
		for (int i = 0; i < values.length; i++) {
			if (i < 9) {
				values[i] = "0" + String.valueOf(i + 1);
			} else {
				values[i] = String.valueOf(i + 1);
			}
		}
		numberPickerDay.setMaxValue(values.length - 1);
		numberPickerDay.setMinValue(0);
		numberPickerDay.setDisplayedValues(values);
		value = calendar.get(Calendar.DATE);
		numberPickerDay.setValue(value - 1);

		values = new String[12];
		for (int i = 0; i < values.length; i++) {
			if (i < 9) {
				values[i] = "0" + String.valueOf(i + 1);
			} else {
				values[i] = String.valueOf(i + 1);
			}
		}
		numberPickerMonth.setMaxValue(values.length - 1);
		numberPickerMonth.setMinValue(0);
		numberPickerMonth.setDisplayedValues(values);
		// Calendar.MONTH counts from 0, so it can be used as the index directly: index 0 shows
		// "01".
		value = calendar.get(Calendar.MONTH);
		numberPickerMonth.setValue(value);

		// Hours "00" to "23", so the index equals the hour of day.
		values = new String[24];
		for (int i = 0; i < values.length; i++) {
			if (i < 10) {
				values[i] = "0" + String.valueOf(i);
			} else {
				values[i] = String.valueOf(i);
			}
		}
		numberPickerHour.setMaxValue(values.length - 1);
		numberPickerHour.setMinValue(0);
		numberPickerHour.setDisplayedValues(values);
		value = calendar.get(Calendar.HOUR_OF_DAY);
		numberPickerHour.setValue(value);

		values = new String[12];
		// i steps through minutes in fives while t counts slots, giving twelve entries "00", "05",
		// ... "55".
		for (int i = 0, t = 0; i <= 59; i += 5, t++) {
			if (i < 10) {
				values[t] = "0" + String.valueOf(i);
			} else {
				values[t] = String.valueOf(i);
			}
		}

		numberPickerMinute.setDisplayedValues(null);
		numberPickerMinute.setMaxValue(values.length - 1);
		numberPickerMinute.setMinValue(0);
		numberPickerMinute.setDisplayedValues(values);

		// Find the first five-minute slot not before the current minute
		int minute = calendar.get(Calendar.MINUTE);
		// Example: at minute 17 the first slot not below it is "20" at index 4. At minute 57 no
		// slot qualifies, so the scan reaches "55" at the last index and falls back to 0. Either
		// way the outer loop ends on its first pass.
		boolean checked = true;
		int minvalue = 0;
		while (checked) {
			for (int i = 0; i < values.length; i++) {
				String val = values[i];
				if (minute <= Integer.parseInt(val)) {
					minvalue = i;
					checked = false;
					break;
				} else {
					if (val.equals(values[values.length - 1])) {
						minvalue = 0;
						checked = false;
						break;
					}
				}
			}
		}
		// The picker is set one slot past the found index: minute 17 shows index 5, "25", and
		// minute 57 shows index 1, "05".
		numberPickerMinute.setValue(minvalue + 1);
		// The hour moves forward by one when the current minute is not 0 and the slot search fell
		// back to index 0 (or the picker reads 0), e.g. at 14:57 the pickers show hour 15 and
		// minute "05".
		if ((calendar.get(Calendar.MINUTE) != 0)) {
			if ((minvalue == 0) || (numberPickerMinute.getValue() == 0)) {
				numberPickerHour.setValue(calendar.get(Calendar.HOUR_OF_DAY) + 1);
			}
		}
	}

	/**
	 * Returns true only when the parsed time is strictly after now plus five minutes, with seconds
	 * zeroed, and strictly before now plus one calendar month; a parse failure returns false. The
	 * local calendar hides the field of the same name.
	 */
	private boolean compareDateToCurrentDate(StringBuilder stringDate) {

		SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		// a day the month lacks, such as 31-04, is refused rather than rolled into the next month
		inputFormat.setLenient(false);
		// Setting Calendar to current date after 5 minutes
		Calendar calendar = Calendar.getInstance();
		// Example: at 10:03:40 the lower bound becomes 10:08:00, so a picked 10:05 fails and 10:10
		// passes.
		calendar.add(Calendar.MINUTE, 5);
		calendar.set(Calendar.SECOND, 0);

		Date dateEntered = null;
		boolean result = false;

		try {
			dateEntered = inputFormat.parse(stringDate.toString());
			Date currentDate = calendar.getTime();

			Calendar calendar2 = Calendar.getInstance();
			// The upper bound is one month from the unshifted current time, not from the
			// five-minute-shifted one.
			calendar2.add(Calendar.MONTH, 1);
			Date dateAfterMonth = calendar2.getTime();

			if (dateEntered.before(dateAfterMonth)
					&& dateEntered.after(currentDate))
				result = true;

			else
				result = false;
		} catch (ParseException e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Shared path for every request. If connectivity checks out it builds a CallWebService for the
	 * segment and parameters, then starts it. The callback checks connectivity again, parses the
	 * JSON into a ResponseHandler with Gson and routes by the segment this call was made with.
	 */
	private void serviceCaller(final int methodType,
			Map<String, String> mPostParameters, final String mUrlSegment) {

		try {
			if (new NetworkConnectionHandler(this).isOnline()) {
				callWebService = new CallWebService(this, mUrlSegment,
						mPostParameters, new ServicesListenerInter() {

							@Override
							public void onGetResult(String result) {
								if (new NetworkConnectionHandler(
										AirportTransferFormActivity.this)
										.isOnline()) {
									// A null or empty reply shows the generic empty-response
									// error.
									if (!TextUtils.isEmpty(result)) {
										responseHandler = gson.fromJson(result,
												ResponseHandler.class);
										// A true status routes by segment. A false status with
										// code "34" or "36" shows that code's own message, and any
										// other code shows the generic one.
										if (responseHandler.isStatus()) {
											if (mUrlSegment
													.equals("country")) {
												stateValues = responseHandler
														.getResponse()
														.getCountries();
												fillStateValues();

											} else if (mUrlSegment
													.equals("district")) {
												districtValues = responseHandler
														.getResponse()
														.getDistricts();
												fillDistrictValues();

											} else if (mUrlSegment
													.equals("getPriceForAirportTransfer")) {
												// The price reply's three amounts are kept for the
												// confirm dialog and for the booking request.
												originalAmount = responseHandler.getPriceForAdhocPoint();
												paidAmount = responseHandler.getPaidAmount();
												discount = responseHandler.getDiscountForAdhocPoint();
												showConfirmDialog();

											} else if (mUrlSegment
													.equals("booking")) {
												// The booking reply closes whatever dialog
												// dateTimeDialog holds, the confirm dialog when the
												// submit came from there, and then shows the
												// server's message.
												dateTimeDialog.dismiss();
												showSuccessDialog(responseHandler
														.getResponse()
														.getMessage());
											}
										} else if (responseHandler
												.getStatusCode().equals("34")) {
											new ExceptionHandler(
													getString(R.string.atf_error_34),
													getString(R.string.error_header),
													AirportTransferFormActivity.this);
										} else if (responseHandler
												.getStatusCode().equals("36")) {
											new ExceptionHandler(
													getString(R.string.atf_error_36),
													getString(R.string.error_header),
													AirportTransferFormActivity.this);
										} else {
											new ExceptionHandler(
													getString(R.string.login_response_empty),
													getString(R.string.error_header),
													AirportTransferFormActivity.this);
										}

									} else {
										new ExceptionHandler(
												getString(R.string.login_response_empty),
												getString(R.string.error_header),
												AirportTransferFormActivity.this);
									}

								} else {
									new ExceptionHandler(
											getString(R.string.no_internet_connection),
											getString(R.string.error_header),
											AirportTransferFormActivity.this);
								}
							}
						}, methodType);
			} else {
				new ExceptionHandler(
						getString(R.string.no_internet_connection),
						getString(R.string.error_header), this);
			}

			// On Honeycomb and later the task runs on the shared thread pool, so it does not queue
			// behind other AsyncTasks on the default serial executor; older versions use plain
			// execute().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				callWebService
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				callWebService.execute();
		} catch (Exception e) {

		}
	}

	/**
	 * Fills the state spinner from the country list; ArrayAdapter renders each CountryResponse
	 * with its toString.
	 */
	protected void fillStateValues() {
		spinnerStateAdapter = new ArrayAdapter<CountryResponse>(this,
				R.layout.row_spinner, stateValues);
		spinnerStates.setAdapter(spinnerStateAdapter);
		spinnerStateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStateAdapter.notifyDataSetChanged();
		// Each selection, including the first one the spinner makes when the adapter is set,
		// requests that country's districts; the reply replaces the district spinner's contents.
		spinnerStates.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedCountry = spinnerStateAdapter.getItem(position);

				methodType = 1;
				postParameters = new HashMap<String, String>();
				postParameters.put("country_id", selectedCountry.getCountryId());
				if (!TextUtils.isEmpty(preferences.getString(
						getString(R.string.pref_locale), ""))
						&& !preferences.getString(
								getString(R.string.pref_locale), "").equals(
								"en"))
					postParameters.put("lang_id",
							"2");
				else
					postParameters.put("lang_id",
							"1");

				serviceCaller(methodType, postParameters,
						"district");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	protected void fillDistrictValues() {
		spinnerDistrictAdapter = new ArrayAdapter<DistrictResponse>(this,
				R.layout.row_spinner, districtValues);
		spinnerDistrict.setAdapter(spinnerDistrictAdapter);
		spinnerDistrictAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDistrictAdapter.notifyDataSetChanged();
		// The plain adapter is wrapped so that row 0 is a placeholder; the inner adapter is still
		// used for getItem, hence the position-1 lookup below.
		spinnerDistrict.setAdapter(new NothingSelectedSpinnerAdapter(
				spinnerDistrictAdapter, R.layout.row_spinner_nothingselect,
				AirportTransferFormActivity.this));
		spinnerDistrict.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the placeholder row, shown again when another country's list loads
				if (position > 0)
					selectedDistrict = spinnerDistrictAdapter
							.getItem(position - 1);
				else
					selectedDistrict = null;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Clears the typed fields, the time and both counts; the state and district selections stay,
	 * and the email refills from the stored userEmail.
	 */
	private void resetAllFields() {
		spinnerPassengerTitle.setSelection(0);
		editTextPassengerName.setText("");
		editTextFlightNo.setText("");
		textViewEstimatedTime.setText("");
		editTextLocation.setText("");
		editTextPassengerContactNumber.setText("");
		editTextPassengerEmail.setText(preferences.getString("userEmail", ""));
		textViewNoOfPassenger.setText("");
		textViewNoOfLuggage.setText("");
		numberOfLuggage = null;
		numberOfPassenger = null;
	}

	/**
	 * Fills the confirm dialog from the snapshot fields and the price reply; its submit button
	 * calls callWebService, which sends the booking.
	 */
	private void showConfirmDialog() {
		dateTimeDialog = new Dialog(this);
		dateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dateTimeDialog.setContentView(R.layout.confirm_dialog);

		TextView textViewTitle = (TextView) dateTimeDialog
				.findViewById(R.id.confirmDialogTextViewTitle);
		TextView textViewPassengerName = (TextView) dateTimeDialog
				.findViewById(R.id.confirmDialogTextViewOne);
		TextView textViewFlightNo = (TextView) dateTimeDialog
				.findViewById(R.id.confirmDialogTextViewTwo);
		TextView textViewETA = (TextView) dateTimeDialog
				.findViewById(R.id.confirmDialogTextViewThree);
		TextView textViewDistrict = (TextView) dateTimeDialog
				.findViewById(R.id.confirmDialogTextViewFour);
		TextView textViewDestination = (TextView) dateTimeDialog
				.findViewById(R.id.confirmDialogTextViewFive);
		TextView textViewContactNumber = (TextView) dateTimeDialog
				.findViewById(R.id.confirmDialogTextViewSix);
		TextView textViewEmail = (TextView) dateTimeDialog
				.findViewById(R.id.confirmDialogTextViewSeven);
		TextView textViewNoOfPassenger = (TextView) dateTimeDialog
				.findViewById(R.id.confirmDialogTextViewEight);
		TextView textViewNoOfLuggage = (TextView) dateTimeDialog
				.findViewById(R.id.confirmDialogTextViewNine);
		TextView textViewTotalAmount = (TextView) dateTimeDialog
				.findViewById(R.id.confirmDialogTextViewTen);

		// Every row is made visible first; for non-arrivals the flight row is hidden again below.
		textViewPassengerName.setVisibility(View.VISIBLE);
		textViewFlightNo.setVisibility(View.VISIBLE);
		textViewETA.setVisibility(View.VISIBLE);
		textViewDistrict.setVisibility(View.VISIBLE);
		textViewDestination.setVisibility(View.VISIBLE);
		textViewContactNumber.setVisibility(View.VISIBLE);
		textViewEmail.setVisibility(View.VISIBLE);
		textViewNoOfPassenger.setVisibility(View.VISIBLE);
		textViewNoOfLuggage.setVisibility(View.VISIBLE);
		textViewTotalAmount.setVisibility(View.VISIBLE);
		
		Button buttonCancel = (Button) dateTimeDialog
				.findViewById(R.id.confirmDialogButtonCancel);
		Button buttonSubmit = (Button) dateTimeDialog
				.findViewById(R.id.confirmDialogButtonSubmit);

		// The window is sized to 90% of the screen on each side, e.g. a 1080 by 1920 pixel screen
		// gives 972 by 1728.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = (int) (metrics.widthPixels * 0.90);
		int height = (int) (metrics.heightPixels * 0.90);
		layoutParams.width = width;
		layoutParams.height = height;

		dateTimeDialog.getWindow().setAttributes(layoutParams);

		if (transportationType
				.equalsIgnoreCase(getResources().getString(
						R.string.atlist_textview_arrival))) {
			textViewTitle.setText(getResources().getString(
					R.string.atf_textview_arrivalSummary));
			textViewFlightNo.setVisibility(View.VISIBLE);
			textViewFlightNo
					.setText(getResources().getString(R.string.atf_hint_flightNo)
							+ " : " + flightNumber);
			textViewETA.setText(getResources().getString(R.string.atf_hint_eta)
					+ " : " + estimatedTimeOfArrival);
		} else {
			textViewTitle.setText(getResources().getString(
					R.string.atf_textview_departSummary));
			textViewFlightNo.setVisibility(View.GONE);
			textViewETA.setText(getResources().getString(
					R.string.atf_hint_pickup)
					+ " : " + estimatedTimeOfArrival);
		}

		// Word order depends on the locale: a stored locale other than "en" puts the name before
		// the title, otherwise the title comes first. Each test accepts either the literal English
		// title or its string resource; if selectedInitial matches none of them the row keeps the
		// layout's text.
		if (!TextUtils.isEmpty(preferences.getString(
				getString(R.string.pref_locale), ""))
				&& !preferences.getString(getString(R.string.pref_locale), "")
						.equals("en")) {
			if (selectedInitial.equals("Mr.")
					|| selectedInitial.equals(getResources().getString(
							R.string.user_initial_mr)))
				textViewPassengerName.setText(getResources().getString(
						R.string.atf_hint_passengerName)
						+ " "
						+ passengerName + " " + selectedInitial);
			else if (selectedInitial.equals("Mrs.")
					|| selectedInitial.equals(getResources().getString(
							R.string.user_initial_mrs)))
				textViewPassengerName.setText(getResources().getString(
						R.string.atf_hint_passengerName)
						+ " "
						+ passengerName + " " + selectedInitial);
			else if (selectedInitial.equals("Miss")
					|| selectedInitial.equals(getResources().getString(
							R.string.user_initial_miss)))
				textViewPassengerName.setText(getResources().getString(
						R.string.atf_hint_passengerName)
						+ " "
						+ passengerName + " " + selectedInitial);
		} else {
			if (selectedInitial.equals("Mr.")
					|| selectedInitial.equals(getResources().getString(
							R.string.user_initial_mr)))
				textViewPassengerName.setText(getResources().getString(
						R.string.atf_hint_passengerName)
						+ " "
						+ selectedInitial + " " + passengerName);
			else if (selectedInitial.equals("Mrs.")
					|| selectedInitial.equals(getResources().getString(
							R.string.user_initial_mrs)))
				textViewPassengerName.setText(getResources().getString(
						R.string.atf_hint_passengerName)
						+ " "
						+ selectedInitial + " " + passengerName);
			else if (selectedInitial.equals("Miss")
					|| selectedInitial.equals(getResources().getString(
							R.string.user_initial_miss)))
				textViewPassengerName.setText(getResources().getString(
						R.string.atf_hint_passengerName)
						+ " "
						+ selectedInitial + " " + passengerName);
		}

		// selectedDistrict is non-null here because Next refuses to request a price without it.
		textViewDistrict.setText(getResources().getString(
				R.string.atf_hint_district) + " : "
				+ selectedDistrict.getDistrictName());
		textViewDestination.setText(getResources().getString(
				R.string.atf_textview_destination)
				+ " : "
				+ location);
		textViewContactNumber.setText(getResources().getString(
				R.string.atf_textview_contactNumber)
				+ " : " + passengerContactNumber);
		textViewEmail.setText(getResources().getString(
				R.string.atf_hint_passengerEmail)
				+ " : " + passengerEmail);
		textViewNoOfPassenger.setText(getResources().getString(
				R.string.atf_hint_noOfPassenger)
				+ " : " + numberOfPassenger);
		textViewNoOfLuggage.setText(getResources().getString(
				R.string.atf_hint_noOfLuggage)
				+ " : " + numberOfLuggage);
		// Only paidAmount is shown, after the currency string; the original amount and discount
		// are only sent in the booking.
		textViewTotalAmount.setText(getResources().getString(R.string.atf_textview_totalAmount)
									+ " : " + getResources().getString(R.string.atf_textview_currencyType) + " " + paidAmount);

		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dateTimeDialog.dismiss();
			}
		});
		// Submit leaves this dialog open; the booking reply's branch in serviceCaller closes it.
		buttonSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callWebService();
			}
		});

		dateTimeDialog.show();
	}

	/**
	 * Builds the booking from the snapshot fields, the spinner selections and the price reply's
	 * amounts; the reply goes to serviceCaller's "booking" branch.
	 */
	private void callWebService() {
		methodType = 1;
		postParameters = new HashMap<String, String>();

		// booking_type is "1" with the flight number when transportationType matches the
		// atf_arrival string; otherwise it is "2" and no flight key is sent.
		if (transportationType.equalsIgnoreCase(getResources().getString(
				R.string.atf_arrival))) {
			postParameters.put("booking_type", "1");
			postParameters.put("booking_flight_no", flightNumber);
		} else
			postParameters.put("booking_type", "2");

		// booking_model is "1" for the same vehicle type whose count choices stop at four, and "2"
		// for any other.
		if (vehicleType.equalsIgnoreCase(getResources().getString(
				R.string.atlist_car_benz)))
			postParameters.put("booking_model", "1");
		else
			postParameters.put("booking_model", "2");

		if (!TextUtils.isEmpty(preferences.getString(
				getString(R.string.pref_locale), ""))
				&& !preferences.getString(getString(R.string.pref_locale), "")
						.equals("en"))
			postParameters.put("lang_id", "2");
		else
			postParameters.put("lang_id", "1");

		postParameters.put("booking_initials", selectedInitial);
		postParameters.put("booking_passenger_name", passengerName);
		postParameters.put("booking_eta", estimatedTimeOfArrival);
		postParameters.put("booking_countryID", selectedCountry.getCountryId());
		postParameters.put("booking_districtID",
				selectedDistrict.getDistrictId());
		postParameters.put("booking_location", location);
		postParameters.put("booking_contact_no", passengerContactNumber);
		postParameters.put("booking_email", passengerEmail);
		postParameters.put("booking_no_of_passenger", numberOfPassenger);
		postParameters.put("booking_no_of_luggage", numberOfLuggage);
		postParameters.put("booking_userID", preferences.getString("userId", ""));
		postParameters.put("booking_originalamount", originalAmount);
		postParameters.put("booking_paidamount", paidAmount);
		postParameters.put("booking_discount", discount);

		serviceCaller(methodType, postParameters,
				"booking");
	}

	/**
	 * The success dialog cannot be cancelled, so only OK leaves it; the server's message is
	 * rendered as HTML in a WebView.
	 */
	private void showSuccessDialog(String message) {
		dateTimeDialog = new Dialog(this);
		dateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dateTimeDialog.setContentView(R.layout.successful_dialog);
		dateTimeDialog.setCancelable(false);

		TextView textViewTitle = (TextView) dateTimeDialog
				.findViewById(R.id.successfulDialogTextViewTitle);
		TextView textViewFirst = (TextView) dateTimeDialog
				.findViewById(R.id.successfulDialogTextViewFirst);
		WebView webViewSecond = (WebView) dateTimeDialog
				.findViewById(R.id.successfulDialogTextViewSecond);
		View dividerView = dateTimeDialog
				.findViewById(R.id.successfulDialogDividerView);
		LinearLayout layoutButtonOK = (LinearLayout) dateTimeDialog
				.findViewById(R.id.successfulDialogLinearLayoutButtonOk);
		Button buttonOK = (Button) dateTimeDialog
				.findViewById(R.id.successfulDialogButtonOk);

		dividerView.setVisibility(View.VISIBLE);
		webViewSecond.setVisibility(View.VISIBLE);
		layoutButtonOK.setVisibility(View.VISIBLE);

		textViewTitle.setText(getResources().getString(
				R.string.atf_success_dialog_title));
		textViewFirst.setText(getResources().getString(
				R.string.atf_success_dialog_message));
		webViewSecond.loadData(message, "text/html", "utf-8");

		dateTimeDialog.show();

		buttonOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dateTimeDialog.dismiss();
				resetAllFields();
				// OK resets the form, then opens the home screen with CLEAR_TASK and NEW_TASK, so
				// home becomes the only activity in a fresh task; finish ends this one.
				Intent i = new Intent(AirportTransferFormActivity.this,
						WelvazaHomeActivity.class);
				i.putExtra("gcm", false);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}
		});
	}

}
