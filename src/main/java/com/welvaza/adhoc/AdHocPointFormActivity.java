/*
 * Runs a booking form for a point-to-point ride. On start it fetches the country list, and each
 * "from" or "to" country pick fetches that side's district list into a spinner with a "nothing
 * selected" first row. Next validates the form and asks the server for a price and discount, which
 * showConfirmDialog shows before Submit posts the booking and opens a payment dialog on the
 * payment URL from the reply. All requests go through serviceCaller, which dispatches each reply
 * on its URL segment. Form values, the current dialog and the scratch fields values and value live
 * in instance fields shared by these steps.
 */
package com.welvaza.adhoc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.welvaza.airporttranfer.AirportTransferDialogForPaymentRegistration;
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
import net.simonvt.numberpicker.NumberPicker.OnValueChangeListener;

public class AdHocPointFormActivity extends Activity implements View.OnClickListener {

	/**
	 * Both district fields stay null until the user picks a real row in the district spinner; the
	 * Next check refuses to price a trip while either is null.
	 */
	private DistrictResponse toSelectedDistrict, fromSelectedDistrict;
	/**
	 * Set by the state spinners' listeners; the price request and the booking post read the
	 * country id from these.
	 */
	private CountryResponse fromSelectedState, toSelectedState;
	private Calendar calendar;
	private ImageView imageViewBackArrow;
	private Button buttonCarModel, buttonReset, buttonNext;
	private Spinner spinnerPassengerTitle, spinnerFromStates, spinnerFromDistrict, spinnerToStates, spinnerToDistrict;
	private EditText editTextPassengerName, editTextPickUpPoint, 
					editTextDestination, editTextContactNumber;
	private LinearLayout linearLayoutCalander;
	/**
	 * The text fields are copied into these on Next and read back by showConfirmDialog and the
	 * Submit post, so they hold the values that passed validation. numberOfPassenger and
	 * numberOfLuggage are set only by the selection dialog and cleared to null by resetAllFields.
	 */
	private String vehicleType, selectedInitial, pickUpDateAndTime, passengerName,
			pickUpPoint, destination, passengerContactNumber, selectType, numberOfPassenger,
			numberOfLuggage;
	private TextView textViewPickUpDateAndTime, textViewNoOfPassenger, textViewNoOfLuggage;
	/**
	 * totalPrice and discount come from the price reply; paidAmount is derived from them in
	 * calculatePrice.
	 */
	private float totalPrice, discount, paidAmount;

	/**
	 * values is a scratch array rebuilt for each picker before it is handed to setDisplayedValues,
	 * so the field only ever holds the last list built.
	 */
	private String[] values, passengerTitleValues;
	private ArrayAdapter<CountryResponse> fromSpinnerStateAdapter, toSpinnerStateAdapter;
	private ArrayAdapter<DistrictResponse> fromSpinnerDistrictAdapter, toSpinnerDistrictAdapter;
	private ArrayAdapter<String> spinnerPassengerTitleAdapter;

	private NumberPicker numberPickerDay, numberPickerMonth, numberPickerYear, numberPickerHour,
			numberPickerMinute;

	private TextView dateTimeTextViewCancel, dateTimeTextViewDone;

	/**
	 * Both lists of a pair are filled from the same reply on the first country and district loads,
	 * then replaced one side at a time.
	 */
	private List<CountryResponse> fromStateValues, toStateValues;
	private List<DistrictResponse> fromDistrictValues, toDistrictValues;

	/**
	 * Every request made in this class passes 1 as methodType. value is scratch space for the date
	 * and time picker setup.
	 */
	private int methodType, value;
	private SharedPreferences preferences;
	/**
	 * True from initialization until the first district reply has been shown; while true, a reply
	 * fills both district spinners and a "to" state pick makes no request.
	 */
	private boolean firstRun;
	private Gson gson;
	private ResponseHandler responseHandler;
	private CallWebService callWebService;
	private Map<String, String> postParameters;
	/**
	 * Shared by every dialog this screen opens, so it refers to whichever was opened last; reply
	 * handlers call dismiss on it.
	 */
	private Dialog dialog;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adhocpointform);

		// Must run before anything below, because it looks up the views and opens the preferences
		// that the rest of onCreate reads.
		initialization();

		activity = this;
		Intent intent = getIntent();
		// Shown on the car model button and later compared with a string resource to limit the
		// passenger and luggage choices and to pick the model code posted on Submit.
		vehicleType = intent.getStringExtra("vehicleType");
		buttonCarModel.setText(vehicleType);

		passengerTitleValues = getResources().getStringArray(R.array.registration_user_title);

		spinnerPassengerTitleAdapter = new ArrayAdapter<String>(AdHocPointFormActivity.this,
				R.layout.row_spinner, passengerTitleValues);
		spinnerPassengerTitleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPassengerTitle.setAdapter(spinnerPassengerTitleAdapter);
		spinnerPassengerTitle.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int selectedItem = spinnerPassengerTitle.getSelectedItemPosition();
				// Reads the spinner's position rather than the callback argument; both index
				// passengerTitleValues, so the result is the chosen title string.
				selectedInitial = passengerTitleValues[selectedItem];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Without a connection the screen shows a message and closes, since nothing can be filled
		// without the country list.
		if (new NetworkConnectionHandler(AdHocPointFormActivity.this).isOnline()) {
			methodType = 1;
			postParameters = new HashMap<String, String>();
			postParameters.put("flag", "1");
			postParameters.put("user_id", preferences.getString("userId", ""));
			// An empty or "en" locale preference maps to lang_id 1, any other locale to 2; the
			// same rule is repeated for each request that sends lang_id.
			if (TextUtils.isEmpty(preferences.getString(
					getString(R.string.pref_locale), ""))
					|| preferences.getString(
							getString(R.string.pref_locale), "").equals(
							"en")) {
				postParameters.put("lang_id", "1");
			} else {
				postParameters.put("lang_id", "2");
			}
			// The "country" reply leads to fillStateValues, which sets up the state spinners whose
			// selection then requests districts.
			serviceCaller(methodType, postParameters, "country");
		} else {
			Toast.makeText(AdHocPointFormActivity.this,
					getResources().getString(R.string.no_internet_connection),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void initialization() {
		// Starts the first-load mode that fillDistrictValues switches off after the first district
		// reply.
		firstRun = true;
		gson = new Gson();
		preferences = getSharedPreferences(getResources().getString(
				R.string.app_name), Context.MODE_PRIVATE);

		imageViewBackArrow = (ImageView) findViewById(R.id.adhocFormImageViewBack);
		buttonCarModel = (Button) findViewById(R.id.adhocFormButtonCarModel);
		buttonReset = (Button) findViewById(R.id.adhocFormButtonReset);
		buttonNext = (Button) findViewById(R.id.adhocFormButtonNext);
		spinnerPassengerTitle = (Spinner) findViewById(R.id.adhocFormSpinnerUserTitle);
		spinnerFromStates = (Spinner) findViewById(R.id.adhocFormSpinnerStateFrom);
		spinnerFromDistrict = (Spinner) findViewById(R.id.adhocFormSpinnerDistrictFrom);
		spinnerToStates = (Spinner) findViewById(R.id.adhocFormSpinnerStateTo);
		spinnerToDistrict = (Spinner) findViewById(R.id.adhocFormSpinnerDistrictTo);
		editTextPassengerName = (EditText) findViewById(R.id.adhocFormEditTextUserName);
		editTextPickUpPoint = (EditText) findViewById(R.id.adhocFormEditTextPickUpPoint);
		editTextDestination = (EditText) findViewById(R.id.adhocFormEditTextDestination);
		editTextContactNumber = (EditText) findViewById(R.id.adhocFormEditTextContactNumber);
		linearLayoutCalander = (LinearLayout) findViewById(R.id.adhocFormLinearLayoutCalander);
		textViewPickUpDateAndTime = (TextView) findViewById(R.id.adhocFormTextViewCalanderDate);
		textViewNoOfPassenger = (TextView) findViewById(R.id.adhocFormTVNoOfPassenger);
		textViewNoOfLuggage = (TextView) findViewById(R.id.adhocFormTVNoOfLuggage);
		
		// The passenger and luggage counts, back arrow, reset, Next and calendar row all route to
		// onClick below, switched on view id.
		textViewNoOfPassenger.setOnClickListener(this);
		textViewNoOfLuggage.setOnClickListener(this);
		imageViewBackArrow.setOnClickListener(this);
		buttonReset.setOnClickListener(this);
		buttonNext.setOnClickListener(this);
		linearLayoutCalander.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.adhocFormImageViewBack:
			onBackPressed();
			break;
		case R.id.adhocFormLinearLayoutCalander:
			// Builds a bottom sheet style dialog with day, month, year, hour and minute pickers;
			// initializeDialogItems fills the pickers and wires Cancel and Done.
			dialog = new Dialog(AdHocPointFormActivity.this,
					R.style.SampleThemeLight);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.datetime_picker);
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			dialog.getWindow().setLayout(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			initializeDialogItems(dialog);
			// Attached after initializeDialogItems, so the month value set there while filling the
			// pickers does not run this listener.
			numberPickerMonth
					.setOnValueChangedListener(new OnValueChangeListener() {

						@Override
						public void onValueChange(NumberPicker picker,
								int previousValue, int newValue) {
							// The picker value is an index, so the displayed string is parsed to
							// get the month number, e.g. index 3 shows "04", giving 4.
							int selectedValue = Integer
									.valueOf(numberPickerMonth
											.getDisplayedValues()[newValue]);
							// Displayed values are cleared before the range changes so that the
							// picker never holds a label array shorter than its range.
							numberPickerDay.setDisplayedValues(null);
							// 31-day months; the day labels are zero-padded, "01" to "31".
							if (selectedValue == 1 || selectedValue == 3
									|| selectedValue == 5 || selectedValue == 7
									|| selectedValue == 8 || selectedValue == 10
									|| selectedValue == 12) {
								values = new String[31];
								for (int i = 0; i < 31; i++) {
									if (i < 9) {
										values[i] = "0"
												+ String.valueOf(i + 1);
									} else {
										values[i] = String.valueOf(i + 1);
									}
								}
							} else if (selectedValue == 4 || selectedValue == 6
									|| selectedValue == 9 || selectedValue == 11) {
								values = new String[30];
								for (int i = 0; i < 30; i++) {
									if (i < 9) {
										values[i] = "0"
												+ String.valueOf(i + 1);
									} else {
										values[i] = String.valueOf(i + 1);
									}
								}
							} else if (selectedValue == 2
									&& (Integer
											.valueOf(numberPickerYear
													.getDisplayedValues()[numberPickerYear
													.getValue()]) % 4 == 0)) {
								// February in a year divisible by 4 gets 29 days, else 28; the
								// year is read from the year picker's displayed string, e.g. a
								// year ending in 24 gives 29 days.
								values = new String[29];
								for (int i = 0; i < 29; i++) {
									if (i < 9) {
										values[i] = "0"
												+ String.valueOf(i + 1);
									} else {
										values[i] = String.valueOf(i + 1);
									}
								}
							} else if (selectedValue == 2
									&& (Integer
											.valueOf(numberPickerYear
													.getDisplayedValues()[numberPickerYear
													.getValue()]) % 4 != 0)) {
								values = new String[28];
								for (int i = 0; i < 28; i++) {
									if (i < 9) {
										values[i] = "0"
												+ String.valueOf(i + 1);
									} else {
										values[i] = String.valueOf(i + 1);
									}
								}
							}

							// Range is set before labels so the new array fits, e.g. 30 labels
							// give indexes 0 to 29.
							numberPickerDay.setMaxValue(values.length - 1);
							numberPickerDay.setMinValue(0);
							numberPickerDay.setDisplayedValues(values);
							// The day jumps back to today's day of month whenever the month
							// changes; the index is the day minus one.
							value = calendar.get(Calendar.DAY_OF_MONTH);
							numberPickerDay.setValue(value - 1);
						}
					});
			dialog.show();
			break;
		case R.id.adhocFormTVNoOfPassenger:
			showSelectionDialog("passenger");
			break;
		case R.id.adhocFormTVNoOfLuggage:
			showSelectionDialog("luggage");
			break;
		case R.id.adhocFormButtonReset:
			resetAllFields();
			break;
		case R.id.adhocFormButtonNext:
			// Trimmed copies are what validation checks and what the booking later sends.
			passengerName = editTextPassengerName.getText().toString().trim();
			pickUpDateAndTime = textViewPickUpDateAndTime.getText().toString().trim();
			pickUpPoint = editTextPickUpPoint.getText().toString().trim();
			destination = editTextDestination.getText().toString().trim();
			passengerContactNumber = editTextContactNumber.getText().toString().trim();

			// Checks run in a fixed order and stop at the first failure, which gets an inline
			// error and focus or a toast, so the user sees one problem at a time.
			if (TextUtils.isEmpty(passengerName)) {
				editTextPassengerName.setError(getResources().getString(R.string.atf_validate_passengerName));
				editTextPassengerName.requestFocus();
			}else if (TextUtils.isEmpty(pickUpDateAndTime)) {
				textViewPickUpDateAndTime.setError(getResources().getString(R.string.atf_validate_time));
				textViewPickUpDateAndTime.requestFocus();
			}else if (TextUtils.isEmpty(pickUpPoint)) {
				editTextPickUpPoint.setError(getResources().getString(R.string.atf_validate_location));
				editTextPickUpPoint.requestFocus();
			}else if (TextUtils.isEmpty(destination)) {
				editTextDestination.setError(getResources().getString(R.string.atf_validate_location));
				editTextDestination.requestFocus();
			}else if (TextUtils.isEmpty(passengerContactNumber)) {
				editTextContactNumber.setError(getResources().getString(R.string.registration_error_invalid_number));
				editTextContactNumber.requestFocus();
			} else if (!checkStartingNumber(passengerContactNumber)) {
				editTextContactNumber.setError(getResources().getString(R.string.registration_error_invalid_number));
				editTextContactNumber.requestFocus();
			} else if (!(passengerContactNumber.length() >= 8)) {
				editTextContactNumber.setError(getResources().getString(R.string.registration_error_invalid_number));
				editTextContactNumber.requestFocus();
			} else if (TextUtils.isEmpty(numberOfPassenger)) {	
				Toast.makeText(AdHocPointFormActivity.this, getResources().getString(R.string.atf_validate_passenger), Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(numberOfLuggage)) {
				Toast.makeText(AdHocPointFormActivity.this, getResources().getString(R.string.atf_validate_luggage), Toast.LENGTH_SHORT).show();
			} else if (fromSelectedDistrict == null) {
				Toast.makeText(AdHocPointFormActivity.this, getResources().getString(R.string.adhoc_error_fromDistrict), Toast.LENGTH_LONG).show();
			} else if (toSelectedDistrict == null) {
				Toast.makeText(AdHocPointFormActivity.this, getResources().getString(R.string.adhoc_error_toDistrict), Toast.LENGTH_LONG).show();
			} else {
				// Only when every check passes is the price fetched; its reply goes on to
				// calculatePrice and the confirm dialog.
				methodType = 1;
				postParameters = new HashMap<String, String>();
				postParameters.put("from_country_id", fromSelectedState.getCountryId());
				postParameters.put("from_district_id", fromSelectedDistrict.getDistrictId());
				postParameters.put("to_country_id", toSelectedState.getCountryId());
				postParameters.put("to_district_id", toSelectedDistrict.getDistrictId());
				postParameters.put("user_type", preferences.getString("userType", ""));
				serviceCaller(methodType, postParameters, "GetPriceForPointToPoint");
			} 
			break;
		default:
			break;
		}
	}

	/**
	 * Offers counts one to six for either passengers or luggage; type picks the title and which
	 * field and label a tap sets, and each tap closes the dialog.
	 */
	private void showSelectionDialog(final String type) {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_single_choice);

		TextView textViewTitle = (TextView)dialog.findViewById(R.id.dialogSingleChoiceTVTitle);
		TextView textViewOne = (TextView)dialog.findViewById(R.id.dialogSingleChoiceTVOne);
		TextView textViewTwo = (TextView)dialog.findViewById(R.id.dialogSingleChoiceTVTwo);
		TextView textViewThree = (TextView)dialog.findViewById(R.id.dialogSingleChoiceTVThree);
		TextView textViewFour = (TextView)dialog.findViewById(R.id.dialogSingleChoiceTVFour);
		TextView textViewFive = (TextView)dialog.findViewById(R.id.dialogSingleChoiceTVFive);
		TextView textViewSix = (TextView)dialog.findViewById(R.id.dialogSingleChoiceTVSix);
		View viewSix = dialog.findViewById(R.id.view6);
		View viewSeven = dialog.findViewById(R.id.view7);

		if (type.equals("passenger")) {
			textViewTitle.setText(getResources().getString(R.string.atf_textview_select_passengers));
		} else if (type.equals("luggage")) {
			textViewTitle.setText(getResources().getString(R.string.atf_textview_select_luggage));
		}

		// For the vehicle type matching this string resource the fifth and sixth choices and their
		// dividers are hidden, leaving counts 1 to 4.
		if(vehicleType.equalsIgnoreCase(getResources().getString(R.string.atlist_car_benz))){
			textViewFive.setVisibility(View.GONE);
			textViewSix.setVisibility(View.GONE);
			viewSix.setVisibility(View.GONE);
			viewSeven.setVisibility(View.GONE);
		}else{
			textViewFive.setVisibility(View.VISIBLE);
			textViewSix.setVisibility(View.VISIBLE);
			viewSix.setVisibility(View.VISIBLE);
			viewSeven.setVisibility(View.VISIBLE);
		}

		// The six listeners differ only in the count string they store, "1" to "6", into the field
		// chosen by type.
		textViewOne.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (type.equals("passenger")) {
					numberOfPassenger = "1";
					textViewNoOfPassenger.setText(numberOfPassenger);
				} else if (type.equals("luggage")) {
					numberOfLuggage = "1";
					textViewNoOfLuggage.setText(numberOfLuggage);
				}
				dialog.dismiss();
			}
		});
		textViewTwo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (type.equals("passenger")) {
					numberOfPassenger = "2";
					textViewNoOfPassenger.setText(numberOfPassenger);
				} else if (type.equals("luggage")) {
					numberOfLuggage = "2";
					textViewNoOfLuggage.setText(numberOfLuggage);
				}
				dialog.dismiss();
			}
		});
		textViewThree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (type.equals("passenger")) {
					numberOfPassenger = "3";
					textViewNoOfPassenger.setText(numberOfPassenger);
				} else if (type.equals("luggage")) {
					numberOfLuggage = "3";
					textViewNoOfLuggage.setText(numberOfLuggage);
				}
				dialog.dismiss();
			}
		});
		textViewFour.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (type.equals("passenger")) {
					numberOfPassenger = "4";
					textViewNoOfPassenger.setText(numberOfPassenger);
				} else if (type.equals("luggage")) {
					numberOfLuggage = "4";
					textViewNoOfLuggage.setText(numberOfLuggage);
				}
				dialog.dismiss();
			}
		});
		textViewFive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (type.equals("passenger")) {
					numberOfPassenger = "5";
					textViewNoOfPassenger.setText(numberOfPassenger);
				} else if (type.equals("luggage")) {
					numberOfLuggage = "5";
					textViewNoOfLuggage.setText(numberOfLuggage);
				}
				dialog.dismiss();
			}
		});
		textViewSix.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (type.equals("passenger")) {
					numberOfPassenger = "6";
					textViewNoOfPassenger.setText(numberOfPassenger);
				} else if (type.equals("luggage")) {
					numberOfLuggage = "6";
					textViewNoOfLuggage.setText(numberOfLuggage);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Accepts a number whose first character is 5, 6, 8 or 9; the caller has already refused an
	 * empty string, so charAt(0) has a character to read.
	 */
	private boolean checkStartingNumber(String userMobileNumber) {
		char firstChar = userMobileNumber.charAt(0);
		if (firstChar == '5' || firstChar == '6' || firstChar == '8'
				|| firstChar == '9') {
			return true;
		}
		return false;
	}

	/**
	 * Creates a fresh Calendar for now, wires Cancel and Done, then fills each picker with
	 * zero-padded labels and moves it to the current moment. Each picker value is an index into
	 * its labels, not the number shown.
	 */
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
		dateTimeTextViewCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dateTimeDialog.dismiss();
			}
		});
		dateTimeTextViewDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Joins the five displayed strings as day-month-year hour:minute, matching the
				// dd-MM-yyyy HH:mm pattern compareDateToCurrentDate parses; e.g. hour "09" and
				// minute "05" end the string with "09:05".
				StringBuilder stringDate = new StringBuilder()
						.append(numberPickerDay
								.getDisplayedValues()[numberPickerDay.getValue()])
						.append("-")
						.append(numberPickerMonth
								.getDisplayedValues()[numberPickerMonth
								.getValue()]).append("-")
						.append(numberPickerYear
								.getDisplayedValues()[numberPickerYear
								.getValue()]).append(" ")
						.append(numberPickerHour
								.getDisplayedValues()[numberPickerHour
								.getValue()]).append(":")
						.append(numberPickerMinute
								.getDisplayedValues()[numberPickerMinute
								.getValue()]);
				// The dialog stays open on a refused time and an error dialog is shown instead, so
				// the user can pick again.
				boolean comparisonResult = compareDateToCurrentDate(stringDate);
				if (comparisonResult) {
					// dismiss is called on the shared dialog field, which at this point is the
					// date and time dialog just opened.
					dialog.dismiss();
					textViewPickUpDateAndTime.setText(stringDate);
				} else {
					new ExceptionHandler(
							getString(R.string.adhoc_error_bookingdate),
							getString(R.string.error_header),
							AdHocPointFormActivity.this);
				}
			}
		});

		// Five year labels starting at the current year, so a booking can be placed at most four
		// calendar years ahead by the picker alone.
		values = new String[5];
		value = calendar.get(Calendar.YEAR);
		for (int i = 0; i < values.length; i++) {
			values[i] = String.valueOf(value);
			value++;
		}

		numberPickerYear.setMaxValue(values.length - 1);
		numberPickerYear.setMinValue(0);
		numberPickerYear.setDisplayedValues(values);

		// Starts with 31 days whatever the current month; only the month listener shortens the
		// list.
		values = new String[31];
		for (int i = 0; i < 31; i++) {
			if (i < 9) {
				values[i] = "0" + String.valueOf(i + 1);
			} else {
				values[i] = String.valueOf(i + 1);
			}
		}
		numberPickerDay.setMaxValue(values.length - 1);
		numberPickerDay.setMinValue(0);
		numberPickerDay.setDisplayedValues(values);
		value = calendar.get(Calendar.DAY_OF_MONTH);
		numberPickerDay.setValue(value - 1);

		// Calendar.MONTH counts from 0, so it is the index directly, e.g. March is 2, which shows
		// "03".
		values = new String[12];
		for (int i = 0; i < 12; i++) {
			if (i < 9) {
				values[i] = "0" + String.valueOf(i + 1);
			} else {
				values[i] = String.valueOf(i + 1);
			}
		}
		numberPickerMonth.setMaxValue(values.length - 1);
		numberPickerMonth.setMinValue(0);
		numberPickerMonth.setDisplayedValues(values);
		value = calendar.get(Calendar.MONTH);
		numberPickerMonth.setValue(value);

		// Hour labels "00" to "23", index equal to the hour of day.
		values = new String[24];
		for (int i = 0; i < 24; i++) {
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

		// Minute labels are 5-minute steps, "00", "05" through "55", 12 in all, filled through a
		// separate counter j.
		values = new String[12];
		int j = 0;
		for (int i = 0; i <= 59; i = i + 5) {
			if (i < 10) {
				values[j] = "0" + String.valueOf(i);
			} else {
				values[j] = String.valueOf(i);
			}
			j++;
		}
		numberPickerMinute.setDisplayedValues(null);
		numberPickerMinute.setMaxValue(values.length - 1);
		numberPickerMinute.setMinValue(0);
		numberPickerMinute.setDisplayedValues(values);
		value = calendar.get(Calendar.MINUTE);
		boolean tempResult = true;
		// Finds the first 5-minute label not below the current minute and keeps its index; e.g.
		// minute 23 stops at "25", index 5. A minute from 56 to 59 passes every label and reaches
		// the last one, so the index becomes 0 for "00".
		while (tempResult) {
			for (int i = 0; i < values.length; i++) {
				tempResult = true;
				if (value <= Integer.parseInt(values[i])) {
					tempResult = false;
					value = i;
					break;
				} else if (values[i].equals(values[values.length - 1])) {
					tempResult = false;
					value = 0;
					break;
				}
			}
		}
		numberPickerMinute.setValue(value + 3);
		// Skipped when the current minute is exactly 0; otherwise the hour picker is moved one
		// ahead of now when the index came out as 0 or the minute picker now holds less than that
		// index.
		if (calendar.get(Calendar.MINUTE) != 0) {
			if (value == 0 || (numberPickerMinute.getValue() < value)) {
				numberPickerHour.setValue(calendar.get(Calendar.HOUR_OF_DAY) + 1);
			}
		}
	}

	/**
	 * Returns true only for a time strictly after now plus 15 minutes and strictly before now plus
	 * 5 days, and false when parsing fails.
	 */
	private boolean compareDateToCurrentDate(StringBuilder stringDate) {
		SimpleDateFormat currentDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		// a day the month lacks, such as 31-04, is refused rather than rolled into the next month
		currentDateFormat.setLenient(false);
		try {
			Date selectedDate = currentDateFormat.parse(stringDate.toString());
			Calendar fifteenMinutesLaterCalendar = Calendar.getInstance();
			// Seconds are zeroed on the lower bound; e.g. at 10:02:40 the bound is 10:17:00, so
			// 10:17 is refused and 10:20 passes.
			fifteenMinutesLaterCalendar.add(Calendar.MINUTE, 15);
			fifteenMinutesLaterCalendar.set(Calendar.SECOND, 0);
			Date fifteenMinutesLater = fifteenMinutesLaterCalendar.getTime();

			Calendar dateAfterFiveDays = Calendar.getInstance();
			// The upper bound keeps the current time of day, so five days ahead at an earlier hour
			// passes and at a later hour fails.
			dateAfterFiveDays.add(Calendar.DATE, 5);
			Date dateAfterFive = dateAfterFiveDays.getTime();

			if (selectedDate.before(dateAfterFive) && selectedDate.after(fifteenMinutesLater)) {
				return true;
			} else {
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends postParameters to the mUrlSegment endpoint on a background task and handles the reply
	 * in the listener on the segment name; four segments are handled: "country", "district",
	 * "GetPriceForPointToPoint" and "adhocPointToPointService".
	 */
	private void serviceCaller(final int methodType, final Map<String, String> postParameters,
			final String mUrlSegment) {
		// the list ("from" or "to") this request loads, for its own reply
		final String requestType = selectType;
		try {
			// Connectivity is checked both before sending and again when the reply arrives; either
			// failure shows the same no-connection error.
			if (new NetworkConnectionHandler(AdHocPointFormActivity.this).isOnline()) {
				callWebService = new CallWebService(AdHocPointFormActivity.this, mUrlSegment, postParameters, new ServicesListenerInter() {
					
					@Override
					public void onGetResult(String result) {
						if (new NetworkConnectionHandler(AdHocPointFormActivity.this).isOnline()) {
							// An empty reply body is reported with the empty-response message
							// rather than parsed.
							if (TextUtils.isEmpty(result)) {
								new ExceptionHandler(getString(R.string.login_response_empty),
										getString(R.string.error_header),AdHocPointFormActivity.this);
							} else {
								// The parsed reply is kept in a field; status decides between the
								// success branches below and the status-code messages.
								responseHandler = gson.fromJson(result,ResponseHandler.class);
								if (responseHandler.isStatus()) {
									if (mUrlSegment.equals("country")) {
										fromStateValues = responseHandler.getResponse().getCountries();
										// Both state spinners are built from the one country list.
										toStateValues = responseHandler.getResponse().getCountries();
										fillStateValues();
									} else if (mUrlSegment.equals("district")) {
										// Restores the side captured when this request was sent,
										// so fillDistrictValues updates the spinner that asked
										// even if selectType changed in between.
										selectType = requestType;
										// On the first district reply both lists get the same
										// districts, since the "to" side made no request of its
										// own yet.
										if (firstRun) {
											fromDistrictValues = responseHandler.getResponse().getDistricts();
											toDistrictValues = responseHandler.getResponse().getDistricts();
										} else {
											if (selectType.equals("from")) {
												fromDistrictValues = responseHandler.getResponse().getDistricts();
											} else if (selectType.equals("to")) {
												toDistrictValues = responseHandler.getResponse().getDistricts();
											}
										}
										fillDistrictValues();
									} else if (mUrlSegment.equals("GetPriceForPointToPoint")) {
										// The price and discount come back as strings and are
										// parsed as floats; calculatePrice then opens the confirm
										// dialog.
										totalPrice = Float.valueOf(responseHandler.getPriceForAdhocPoint());
										discount = Float.valueOf(responseHandler.getDiscountForAdhocPoint());
										calculatePrice();
									} else if (mUrlSegment.equals("adhocPointToPointService")) {
										// Closes the confirm dialog held in the shared field
										// before the payment dialog is shown with the URL from the
										// reply.
										dialog.dismiss();
										AirportTransferDialogForPaymentRegistration ATPDialog = new AirportTransferDialogForPaymentRegistration(AdHocPointFormActivity.this, responseHandler.getPaymentUrl());
										ATPDialog.show();
									}
								} else {
									// Known status codes map to three specific messages; any other
									// failing status shows the generic empty-response message.
									if (responseHandler.getStatusCode().equals("34")
											|| responseHandler.getStatusCode().equals("73")
											|| responseHandler.getStatusCode().equals("77")) {
										new ExceptionHandler(getString(R.string.atf_error_34),
												getString(R.string.error_header), AdHocPointFormActivity.this);
									} else if (responseHandler.getStatusCode().equals("36") || responseHandler.getStatusCode().equals("79")) {
										new ExceptionHandler(getString(R.string.atf_error_36), getString(R.string.error_header), AdHocPointFormActivity.this);
									} else if (responseHandler.getStatusCode().equals("75")) {
										new ExceptionHandler(getString(R.string.adhoc_error_75), getString(R.string.error_header), AdHocPointFormActivity.this);
									} else {
										new ExceptionHandler(getString(R.string.login_response_empty),
												getString(R.string.error_header),
												AdHocPointFormActivity.this);
									}
								}
							}
						} else {
							new ExceptionHandler(
									getString(R.string.no_internet_connection),
									getString(R.string.error_header),
									AdHocPointFormActivity.this);
						}
					}
				}, methodType);
			} else {
				new ExceptionHandler(getString(R.string.no_internet_connection),
						getString(R.string.error_header),
						AdHocPointFormActivity.this);
			}
			// From Honeycomb on, the task runs on the thread pool executor so it can run alongside
			// other tasks; older versions use plain execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				callWebService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				callWebService.execute();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Takes discount as a percentage off the total; e.g. total 200 and discount 10 give 200 - 20 =
	 * 180.
	 */
	private void calculatePrice(){
		paidAmount = totalPrice - (((totalPrice * discount) / 100));
		showConfirmDialog();
	}

	/**
	 * Builds both state spinners from the country lists and wires their listeners, which turn each
	 * state choice into a "district" request.
	 */
	protected void fillStateValues() {
		fromSpinnerStateAdapter = new ArrayAdapter<CountryResponse>(AdHocPointFormActivity.this,
				R.layout.row_spinner, fromStateValues);
		toSpinnerStateAdapter = new ArrayAdapter<CountryResponse>(AdHocPointFormActivity.this,
				R.layout.row_spinner, toStateValues);

		spinnerFromStates.setAdapter(fromSpinnerStateAdapter);
		spinnerToStates.setAdapter(toSpinnerStateAdapter);

		fromSpinnerStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		toSpinnerStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		fromSpinnerStateAdapter.notifyDataSetChanged();
		toSpinnerStateAdapter.notifyDataSetChanged();

		spinnerFromStates.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Every "from" choice, including while firstRun is still true, requests that
				// country's districts; the first such reply fills both district lists.
				fromSelectedState = fromSpinnerStateAdapter.getItem(position);
				selectType = "from";
				methodType = 1;
				postParameters = new HashMap<String, String>();
				postParameters.put("country_id", fromSelectedState.getCountryId());
				if (TextUtils.isEmpty(preferences.getString(getString(R.string.pref_locale), ""))
						|| preferences.getString(getString(R.string.pref_locale), "").equals("en")) {
					postParameters.put("lang_id", "1");
				} else {
					postParameters.put("lang_id", "2");
				}
				serviceCaller(methodType, postParameters, "district");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinnerToStates.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// While firstRun is true a "to" choice only records the state, as the first
				// district reply fills the "to" list too.
				if(!firstRun){
					toSelectedState = toSpinnerStateAdapter.getItem(position);
					selectType = "to";
					methodType = 1;
					postParameters = new HashMap<String, String>();
					postParameters.put("country_id", toSelectedState.getCountryId());
					if (TextUtils.isEmpty(preferences.getString(getString(R.string.pref_locale), ""))
							|| preferences.getString(getString(R.string.pref_locale), "").equals("en")) {
						postParameters.put("lang_id", "1");
					} else {
						postParameters.put("lang_id", "2");
					}
					serviceCaller(methodType, postParameters, "district");
				}else{
					toSelectedState = toSpinnerStateAdapter.getItem(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Rebuilds the district spinner or spinners from the loaded lists, each wrapped so that
	 * position 0 is a "nothing selected" row, and rewires both listeners.
	 */
	protected void fillDistrictValues() {
		if (firstRun) {
			// Cleared here, so later state choices update only their own side and the "to"
			// listener starts sending requests.
			firstRun = false;
			fromSpinnerDistrictAdapter = new ArrayAdapter<DistrictResponse>(AdHocPointFormActivity.this,
					R.layout.row_spinner, fromDistrictValues);
			toSpinnerDistrictAdapter = new ArrayAdapter<DistrictResponse>(AdHocPointFormActivity.this,
					R.layout.row_spinner, toDistrictValues);
			spinnerFromDistrict.setAdapter(fromSpinnerDistrictAdapter);
			spinnerToDistrict.setAdapter(toSpinnerDistrictAdapter);

			fromSpinnerDistrictAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			toSpinnerDistrictAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			fromSpinnerDistrictAdapter.notifyDataSetChanged();
			toSpinnerDistrictAdapter.notifyDataSetChanged();
			// The plain adapter set just above is replaced by this wrapper, which adds the
			// placeholder row in front of the districts.
			spinnerFromDistrict.setAdapter(new NothingSelectedSpinnerAdapter(fromSpinnerDistrictAdapter, R.layout.row_spinner_nothingselect, AdHocPointFormActivity.this));
			spinnerToDistrict.setAdapter(new NothingSelectedSpinnerAdapter(toSpinnerDistrictAdapter, R.layout.row_spinner_nothingselect, AdHocPointFormActivity.this));
		} else {
			// selectType is cleared once used, so a stale side is not reused by a later call.
			if (selectType.equals("from")) {
				selectType = null;
				fromSpinnerDistrictAdapter = new ArrayAdapter<DistrictResponse>(AdHocPointFormActivity.this,
						R.layout.row_spinner, fromDistrictValues);
				spinnerFromDistrict.setAdapter(fromSpinnerDistrictAdapter);

				fromSpinnerDistrictAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				fromSpinnerDistrictAdapter.notifyDataSetChanged();
				spinnerFromDistrict.setAdapter(new NothingSelectedSpinnerAdapter(fromSpinnerDistrictAdapter, R.layout.row_spinner_nothingselect, AdHocPointFormActivity.this));

			} else if (selectType.equals("to")) {
				selectType = null;
				toSpinnerDistrictAdapter = new ArrayAdapter<DistrictResponse>(AdHocPointFormActivity.this,
						R.layout.row_spinner, toDistrictValues);
				spinnerToDistrict.setAdapter(toSpinnerDistrictAdapter);

				toSpinnerDistrictAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				toSpinnerDistrictAdapter.notifyDataSetChanged();
				spinnerToDistrict.setAdapter(new NothingSelectedSpinnerAdapter(toSpinnerDistrictAdapter, R.layout.row_spinner_nothingselect, AdHocPointFormActivity.this));
			}
		}

		spinnerFromDistrict.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the "nothing selected" placeholder row, shown again when the list reloads
				if(position > 0){
					// The wrapper puts the placeholder at 0, so the real district sits one earlier
					// in the inner adapter, e.g. position 3 is item 2.
					fromSelectedDistrict = fromSpinnerDistrictAdapter.getItem(position - 1);
				} else {
					fromSelectedDistrict = null;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		spinnerToDistrict.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(position > 0){
					toSelectedDistrict = toSpinnerDistrictAdapter.getItem(position - 1);
				} else {
					toSelectedDistrict = null;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Puts the form back to its first rows and empty texts; the district spinners go to their
	 * placeholder row, which their listeners map to a null district.
	 */
	private void resetAllFields() {
		spinnerPassengerTitle.setSelection(0);
		spinnerFromStates.setSelection(0);
		spinnerFromDistrict.setSelection(0);
		spinnerToStates.setSelection(0);
		spinnerToDistrict.setSelection(0);
		editTextPassengerName.setText("");
		editTextPickUpPoint.setText("");
		editTextDestination.setText("");
		editTextContactNumber.setText("");
		textViewPickUpDateAndTime.setText("");
		textViewNoOfPassenger.setText("");
		textViewNoOfLuggage.setText("");
		// The counts are cleared as fields, not just labels, so Next asks for them again.
		numberOfLuggage = null;
		numberOfPassenger = null;
	}
	
	/**
	 * Shows the booking summary with the discounted amount rounded to a whole number, at 90% of
	 * the screen width and height; Submit posts the booking.
	 */
	private void showConfirmDialog() {
		dialog = new Dialog(AdHocPointFormActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirm_dialog);

		TextView textViewTitle = (TextView) dialog.findViewById(R.id.confirmDialogTextViewTitle);
		TextView textViewPassengerName = (TextView) dialog.findViewById(R.id.confirmDialogTextViewOne);
		TextView textViewPickUpTime = (TextView) dialog.findViewById(R.id.confirmDialogTextViewTwo);
		TextView textViewFromDistrict = (TextView) dialog.findViewById(R.id.confirmDialogTextViewThree);
		TextView textViewPickUpPoint = (TextView) dialog.findViewById(R.id.confirmDialogTextViewFour);
		textViewPickUpPoint.setVisibility(View.VISIBLE);
		TextView textViewToDistrict = (TextView) dialog.findViewById(R.id.confirmDialogTextViewFive);
		textViewToDistrict.setVisibility(View.VISIBLE);
		TextView textViewDestination = (TextView) dialog.findViewById(R.id.confirmDialogTextViewSix);
		textViewDestination.setVisibility(View.VISIBLE);
		TextView textViewContactNumber = (TextView) dialog.findViewById(R.id.confirmDialogTextViewSeven);
		textViewContactNumber.setVisibility(View.VISIBLE);
		TextView textViewNoOfPassenger = (TextView) dialog.findViewById(R.id.confirmDialogTextViewEight);
		textViewNoOfPassenger.setVisibility(View.VISIBLE);
		TextView textViewNoOfLuggage = (TextView) dialog.findViewById(R.id.confirmDialogTextViewNine);
		textViewNoOfLuggage.setVisibility(View.VISIBLE);
		TextView textViewTotalAmount = (TextView) dialog.findViewById(R.id.confirmDialogTextViewTen);
		textViewTotalAmount.setVisibility(View.VISIBLE);
		
		Button buttonCancel = (Button) dialog.findViewById(R.id.confirmDialogButtonCancel);
		Button buttonSubmit = (Button) dialog.findViewById(R.id.confirmDialogButtonSubmit);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		lp.width = (int) (metrics.widthPixels * 0.9);
		lp.height = (int) (metrics.heightPixels * 0.9);
		dialog.getWindow().setAttributes(lp);
		// Shown before its texts are filled; the views already exist once setContentView has run,
		// so the text set below still appears.
		dialog.show();

		textViewTitle.setText(getResources().getString(R.string.adhoc_confirm_title));
		// Non-English locales put the title after the name
		if (TextUtils.isEmpty(preferences.getString(getString(R.string.pref_locale), ""))
				|| preferences.getString(getString(R.string.pref_locale), "").equals("en")) {
			// Builds the name line only for the three titles matched here, by English text or the
			// localised resource; any other title leaves the line with its layout text.
			if (selectedInitial.equals("Mr.") || selectedInitial.equals(getResources().getString(R.string.user_initial_mr))) {
				textViewPassengerName.setText(getResources().getString(R.string.hoh_confirm_passengername) + " "
						+ selectedInitial + " " + passengerName);
			} else if (selectedInitial.equals("Mrs.") || selectedInitial.equals(getResources().getString(R.string.user_initial_mrs))) {
				textViewPassengerName.setText(getResources().getString(R.string.hoh_confirm_passengername) + " "
								+ selectedInitial + " " + passengerName);
			} else if (selectedInitial.equals("Miss") || selectedInitial.equals(getResources().getString(R.string.user_initial_miss))) {
				textViewPassengerName.setText(getResources().getString(R.string.hoh_confirm_passengername) + " "
						+ selectedInitial + " " + passengerName);
			}
		} else {
			if (selectedInitial.equals("Mr.") || selectedInitial.equals(getResources().getString(R.string.user_initial_mr))) {
				textViewPassengerName.setText(getResources().getString(R.string.hoh_confirm_passengername) + " "
						+ passengerName + " " + selectedInitial);
			} else if (selectedInitial.equals("Mrs.") || selectedInitial.equals(getResources().getString(R.string.user_initial_mrs))) {
				textViewPassengerName.setText(getResources().getString(R.string.hoh_confirm_passengername) + " "
								+ passengerName + " " + selectedInitial);
			} else if (selectedInitial.equals("Miss") || selectedInitial.equals(getResources().getString(R.string.user_initial_miss))) {
				textViewPassengerName.setText(getResources().getString(R.string.hoh_confirm_passengername) + " "
						+ passengerName + " " + selectedInitial);
			}
		}

		textViewPickUpTime.setText(getResources().getString(R.string.atf_hint_pickup) + " : " + pickUpDateAndTime);
		// Both districts are non-null here, since Next prices a trip only after that check.
		textViewFromDistrict.setText(getResources().getString(R.string.adhoc_tv_from) + " " + fromSelectedDistrict.getDistrictName());
		textViewPickUpPoint.setText(getResources().getString(R.string.atf_textview_pickup) + " : " + pickUpPoint);
		textViewToDistrict.setText(getResources().getString(R.string.adhoc_tv_to) + " " + toSelectedDistrict.getDistrictName());
		textViewDestination.setText(getResources().getString(R.string.atf_textview_destination) + " : " + destination);
		textViewContactNumber.setText(getResources().getString(R.string.atf_textview_contactNumber) + " : " + passengerContactNumber);
		textViewNoOfPassenger.setText(getResources().getString(R.string.atf_hint_noOfPassenger) + " : " + numberOfPassenger);
		textViewNoOfLuggage.setText(getResources().getString(R.string.atf_hint_noOfLuggage) + " : " + numberOfLuggage);
		textViewTotalAmount.setText(getResources().getString(R.string.atf_textview_totalAmount) + " : "
				+ getResources().getString(R.string.atf_textview_currencyType) + Math.round(paidAmount));

		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		buttonSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				methodType = 1;
				postParameters = new HashMap<String, String>();
				// The model code is "1" for the vehicle type matching this string resource and "2"
				// for any other.
				if(vehicleType.equalsIgnoreCase(getResources().getString(R.string.atlist_car_benz))){
					postParameters.put("adhocptop_model", "1");
				}else{
					postParameters.put("adhocptop_model", "2");
				}
				if (TextUtils.isEmpty(preferences.getString(getString(R.string.pref_locale), ""))
						|| preferences.getString(getString(R.string.pref_locale), "").equals("en")) {
					postParameters.put("lang_id", "1");
				} else {
					postParameters.put("lang_id", "2");
				}
				// Posts the values checked on Next, and the rounded price figures that match what
				// the dialog showed.
				postParameters.put("adhocptop_initials", selectedInitial);
				postParameters.put("adhocptop_passengername", passengerName);
				postParameters.put("adhocptop_pickupdatetime", pickUpDateAndTime);
				postParameters.put("adhocptop_fromcountryID", fromSelectedState.getCountryId());
				postParameters.put("adhocptop_fromdistrictID", fromSelectedDistrict.getDistrictId());
				postParameters.put("adhocptop_fromaddress", pickUpPoint);
				postParameters.put("adhocptop_tocountryID", toSelectedState.getCountryId());
				postParameters.put("adhocptop_todistrictID", toSelectedDistrict.getDistrictId());
				postParameters.put("adhocptop_toaddress", destination);
				postParameters.put("adhocptop_contactno", passengerContactNumber);
				postParameters.put("adhocptop_noofpassengers", numberOfPassenger);
				postParameters.put("adhocptop_noofluggages", numberOfLuggage);
				// The amounts are sent as rounded whole numbers, e.g. a paid amount of 179.6 is
				// sent as "180".
				postParameters.put("adhocptop_originalprice", String.valueOf(Math.round(totalPrice)));
				postParameters.put("adhocptop_paidamount", String.valueOf(Math.round(paidAmount)));
				postParameters.put("adhocptop_discount", String.valueOf(Math.round(discount)));
				postParameters.put("adhocptop_userID", preferences.getString("userId", ""));
				postParameters.put("adhocptop_platform", "1");
				serviceCaller(methodType, postParameters,"adhocPointToPointService");
			}
		});
	}

	/**
	 * Shows the outcome of a submission with its reference number; the status string "true", in
	 * any letter case, selects the success texts and anything else the failure texts.
	 */
	public void showSuccessDialog(String status, String transactionid) throws Exception {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.successful_dialog);
		// Not cancelable, so the back key and outside taps leave it open and OK is the only way
		// out.
		dialog.setCancelable(false);
		
		TextView textViewTitle = (TextView) dialog.findViewById(R.id.successfulDialogTextViewTitle);
		TextView textViewFirst = (TextView) dialog.findViewById(R.id.successfulDialogTextViewFirst);
		WebView webViewSecond = (WebView) dialog.findViewById(R.id.successfulDialogTextViewSecond);
		View dividerView = dialog.findViewById(R.id.successfulDialogDividerView);
		LinearLayout layoutButtonOK = (LinearLayout) dialog.findViewById(R.id.successfulDialogLinearLayoutButtonOk);
		Button  buttonOK = (Button) dialog.findViewById(R.id.successfulDialogButtonOk);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		lp.width = (int) (metrics.widthPixels * 0.9);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
		
		dividerView.setVisibility(View.GONE);
		webViewSecond.setVisibility(View.GONE);
		layoutButtonOK.setVisibility(View.VISIBLE);
		
		if (status.equalsIgnoreCase("true")) {
			textViewTitle.setText(getResources().getString(R.string.atf_success_dialog_title));
			textViewFirst.setText(getResources().getString(R.string.submission_successful_msg)
					+ "\n\n " + getResources().getString(R.string.reference_no) + " "
					+ transactionid);
		} else {
			textViewTitle.setText(getResources().getString(R.string.atf_failed_dialog_title));
			textViewFirst.setText(getResources().getString(R.string.submission_fail_msg) 
					+ "\n\n " + getResources().getString(R.string.reference_no) + " "
					+ transactionid);
		}
		
		dialog.show();
		buttonOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent i = new Intent(AdHocPointFormActivity.this, WelvazaHomeActivity.class);
				i.putExtra("gcm", false);
				// Starting home with NEW_TASK and CLEAR_TASK clears the existing back stack, so
				// back from home does not return to this form.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			}
		});
	}
}
