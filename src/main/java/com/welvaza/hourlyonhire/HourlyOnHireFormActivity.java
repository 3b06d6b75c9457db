/*
 * Collects an hourly vehicle-hire booking. Next checks the passenger, pickup, hours, contact and
 * count fields in a fixed order, then asks the server for hourly pricing. That reply feeds
 * calculatePrice, which opens a confirm dialog; its Submit sends the whole booking, and a
 * successful reply opens a success dialog that returns to the home screen. A single dialog field
 * is shared by the date-time sheet, the count chooser, the confirm dialog and the success dialog,
 * so the network callback dismisses whichever was opened last. Both server calls go through
 * serviceCaller, which routes each reply by URL segment.
 */
package com.welvaza.hourlyonhire;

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
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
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
import com.welvaza.handleservice.CallWebService;
import com.welvaza.handleservice.ServicesListenerInter;
import com.welvaza.home.WelvazaHomeActivity;
import com.welvaza.model.HohPriceOption;
import com.welvaza.model.ResponseHandler;
import com.welvaza.utility.ExceptionHandler;
import com.welvaza.utility.NetworkConnectionHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;
import net.simonvt.numberpicker.NumberPicker.OnValueChangeListener;

/**
 * Acts as its own OnClickListener, so every view registered in initialization is handled by the
 * single onClick switch keyed on view id.
 */
public class HourlyOnHireFormActivity extends Activity implements OnClickListener {

    /**
     * Opened under the app name in private mode; supplies userEmail, userType, userId and the
     * locale key read elsewhere in this class.
     */
    private SharedPreferences preferences;
    private Gson gson;
    private ImageView imageViewBackArrow;
    private LinearLayout linearLayoutCalander;

    private Calendar calendar;
    /**
     * Holds the dialog opened most recently; each show method overwrites it, and the listeners
     * created inside dismiss through it.
     */
    private Dialog dialog;
    private NumberPicker numberPickerDay, numberPickerMonth, numberPickerYear, numberPickerHour,
            numberPickerMinute;
    /**
     * Scratch storage reused while filling the pickers: value holds a calendar field, values the
     * labels for the picker being built.
     */
    private int value;
    private String[] values;
    private TextView dateTimeTextViewCancel, dateTimeTextViewDone, textViewPickUpTime,
            textViewNoOfPassenger, textViewNoOfLuggage;

    private Button buttonCarModel, buttonReset, buttonNext;
    /**
     * Title chosen in the spinner; it is sent with the booking and placed before or after the name
     * in the confirm dialog, depending on locale.
     */
    private String selectedInitial;
    private EditText editTextPassengerName, editTextPickUpPoint, editTextNoOfHours,
            editTextPassengerContactNumber, editTextPassengerEmail;
    private Spinner spinnerPassengerTitle;
    private ArrayAdapter<String> spinnerPassengerTitleAdapter;
    private String[] passengerTitleValues;

    private CallWebService callWebService;
    /**
     * Set from the settings reply; calculatePrice and the Submit handler read its hourly price and
     * discount, so both run only after that reply.
     */
    private HohPriceOption hohPriceOption;
    private ResponseHandler responseHandler;
    /**
     * Passed through serviceCaller to CallWebService; both calls here set it to 1.
     */
    private int methodType;
    private Map<String, String> postParameters;

    /**
     * Apart from vehicleType, these are form snapshots taken when Next is pressed; the confirm
     * dialog and the booking request read them, not the live views. numberOfPassenger and
     * numberOfLuggage stay null until chosen in the count dialog.
     */
    private String vehicleType, passengerName, pickUpDateAndTime, pickUpPoint,
            passengerContactNumber, passengerEmail, numberOfPassenger, numberOfLuggage;
    /**
     * Hours parsed from the hours field; validation requires at least 3.
     */
    private int noOfHours;
    /**
     * Price after any discount, unrounded; the confirm dialog receives its rounded form.
     */
    private float totalAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hourlyonhireform);
        initialization();
        // The vehicle type from the starting intent labels the car-model button. It also decides
        // between four and six count options and between model codes 1 and 2.
        vehicleType = getIntent().getStringExtra("vehicleType");
        // Prefilled with the stored account email, the same value resetAllFields restores.
        editTextPassengerEmail.setText(preferences.getString("userEmail", ""));

        buttonCarModel.setText(vehicleType);

        passengerTitleValues = getResources().getStringArray(R.array.registration_user_title);
        spinnerPassengerTitleAdapter = new ArrayAdapter<String>(this, R.layout.row_spinner,
                passengerTitleValues);
        spinnerPassengerTitleAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPassengerTitle.setAdapter(spinnerPassengerTitleAdapter);
        // The confirm dialog and the booking request read selectedInitial, so they rely on this
        // listener having recorded a selection.
        spinnerPassengerTitle.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index into passengerTitleValues, the same array the adapter shows, so the stored
                // title matches the visible one.
                int index = spinnerPassengerTitle.getSelectedItemPosition();
                selectedInitial = passengerTitleValues[index];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        editTextNoOfHours.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks only when focus leaves the field, so typing is not interrupted; the error
                // is only a hint, and Next repeats the same minimum-of-3 check.
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(editTextNoOfHours.getText().toString().trim())) {
                        // Stored even when below 3; the Next handler parses the field again before
                        // using it.
                        noOfHours = Integer.parseInt(editTextNoOfHours.getText().toString().trim());
                        if (noOfHours < 3) {
                            editTextNoOfHours.setError(getResources().getString(R.string.hoh_error_hour));
                        }
                    }
                }
            }
        });

    }

    /**
     * Must run before anything else in onCreate reads preferences or the views, because it assigns
     * them. It also registers this activity as click listener for the back arrow, calendar row,
     * count labels, Reset and Next.
     */
    private void initialization() {
        gson = new Gson();
        preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

        imageViewBackArrow = (ImageView) findViewById(R.id.hohFormImageViewBack);
        imageViewBackArrow.setOnClickListener(this);

        linearLayoutCalander = (LinearLayout) findViewById(R.id.hohFormLinearLayoutCalander);
        linearLayoutCalander.setOnClickListener(this);

        buttonCarModel = (Button) findViewById(R.id.hohFormButtonCarModel);
        editTextPassengerName = (EditText) findViewById(R.id.hohFormEditTextUserName);
        editTextPickUpPoint = (EditText) findViewById(R.id.hohFormEditTextPickUpPoint);
        editTextNoOfHours = (EditText) findViewById(R.id.hohFormEditTextNoOfHours);
        editTextPassengerContactNumber = (EditText) findViewById(R.id.hohFormEditTextContactNumber);
        editTextPassengerEmail = (EditText) findViewById(R.id.hohFormEditTextEmail);
        textViewPickUpTime = (TextView) findViewById(R.id.hohFormTextViewCalanderDate);
        textViewNoOfPassenger = (TextView) findViewById(R.id.hohFormTVNoOfPassenger);
        textViewNoOfLuggage = (TextView) findViewById(R.id.hohFormTVNoOfLuggage);
        textViewNoOfPassenger.setOnClickListener(this);
        textViewNoOfLuggage.setOnClickListener(this);

        spinnerPassengerTitle = (Spinner) findViewById(R.id.hohFormSpinnerUserTitle);

        buttonReset = (Button) findViewById(R.id.hohFormButtonReset);
        buttonNext = (Button) findViewById(R.id.hohFormButtonNext);

        buttonReset.setOnClickListener(this);
        buttonNext.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; ids not listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.hohFormImageViewBack:
                onBackPressed();
                break;
            case R.id.hohFormLinearLayoutCalander:
                // A new bottom-anchored, full-width date-time sheet is built on each tap, so the
                // pickers always start from the current time.
                dialog = new Dialog(HourlyOnHireFormActivity.this, R.style.SampleThemeLight);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.datetime_picker);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);

                // Must run before the month listener is attached, because it assigns
                // numberPickerMonth and sets its first value. That first value therefore does not
                // fire the listener, and the day picker starts with 31 entries.
                initializeDialogItems(dialog);

                numberPickerMonth.setOnValueChangedListener(new OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                        // newVal is an index, and the displayed label gives the month number; e.g.
                        // index 3 shows 04, so month is 4.
                        int month = Integer.valueOf(numberPickerMonth.getDisplayedValues()[newVal]);

                        // The old labels are cleared before the range changes, so the label array
                        // is never shorter than the new index range.
                        numberPickerDay.setDisplayedValues(null);
                        // Month lengths: 31 days for these seven months and 30 for the four below.
                        // February gets 29 when the selected year is divisible by 4, otherwise 28.
                        // Labels are zero-padded, e.g. index 0 becomes 01 and index 9 becomes 10.
                        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
                                || month == 10 || month == 12) {
                            values = new String[31];
                            for (int i = 0; i < 31; i++) {
                                if (i < 9) {
                                    values[i] = "0" + String.valueOf(i + 1);
                                } else {
                                    values[i] = String.valueOf(i + 1);
                                }
                            }
                        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
                            values = new String[30];

                            for (int i = 0; i < 30; i++) {
                                if (i < 9) {
                                    values[i] = "0" + String.valueOf(i + 1);
                                } else {
                                    values[i] = String.valueOf(i + 1);
                                }
                            }
                        } else if (month == 2
                                && Integer.valueOf(numberPickerYear.getDisplayedValues()[numberPickerYear
                                        .getValue()]) % 4 == 0) {
                            values = new String[29];

                            for (int i = 0; i < 29; i++) {
                                if (i < 9) {
                                    values[i] = "0" + String.valueOf(i + 1);
                                } else {
                                    values[i] = String.valueOf(i + 1);
                                }
                            }
                        } else if (month == 2
                                && Integer.valueOf(numberPickerYear.getDisplayedValues()[numberPickerYear
                                        .getValue()]) % 4 != 0) {
                            values = new String[28];

                            for (int i = 0; i < 28; i++) {
                                if (i < 9) {
                                    values[i] = "0" + String.valueOf(i + 1);
                                } else {
                                    values[i] = String.valueOf(i + 1);
                                }
                            }
                        }

                        // The index range follows the new length, e.g. 28 labels give indexes 0 to
                        // 27.
                        numberPickerDay.setMaxValue(values.length - 1);
                        numberPickerDay.setMinValue(0);
                        numberPickerDay.setDisplayedValues(values);
                        // The selection moves back to today's day of month, not the day the user
                        // had picked; e.g. the 12th becomes index 11.
                        value = calendar.get(Calendar.DATE);
                        numberPickerDay.setValue(value - 1);
                    }
                });

                dialog.show();
                break;
            case R.id.hohFormTVNoOfPassenger:
                // One chooser serves both counts; the type string selects which field and label it
                // fills.
                showSelectionDialog("passenger");
                break;
            case R.id.hohFormTVNoOfLuggage:
                showSelectionDialog("luggage");
                break;
            case R.id.hohFormButtonReset:
                resetAllFields();
                break;
            case R.id.hohFormButtonNext:
                // Trimmed snapshots of the form. The checks below follow screen order, and the
                // first failure sets an error, takes focus and breaks out of the switch, so only
                // one error shows at a time.
                passengerName = editTextPassengerName.getText().toString().trim();
                pickUpDateAndTime = textViewPickUpTime.getText().toString().trim();
                pickUpPoint = editTextPickUpPoint.getText().toString().trim();
                passengerContactNumber = editTextPassengerContactNumber.getText().toString().trim();
                passengerEmail = editTextPassengerEmail.getText().toString().trim();

                // An empty field gives 0 hours, which the hours check below rejects.
                if (!TextUtils.isEmpty(editTextNoOfHours.getText().toString().trim())) {
                    noOfHours = Integer.parseInt(editTextNoOfHours.getText().toString().trim());
                } else {
                    noOfHours = 0;
                }
                if (TextUtils.isEmpty(passengerName)) {
                    editTextPassengerName.setError(getResources().getString(
                            R.string.atf_validate_passengerName));
                    editTextPassengerName.requestFocus();
                    break;
                } else if (TextUtils.isEmpty(pickUpDateAndTime)) {
                    // The pickup time label is filled only by the picker's Done button, which has
                    // already checked the range, so only emptiness is tested here.
                    textViewPickUpTime
                            .setError(getResources().getString(R.string.atf_validate_time));
                    textViewPickUpTime.requestFocus();
                    break;
                } else if (TextUtils.isEmpty(pickUpPoint)) {
                    editTextPickUpPoint.setError(getResources().getString(
                            R.string.atf_validate_location));
                    editTextPickUpPoint.requestFocus();
                    break;
                } else if (TextUtils.isEmpty(editTextNoOfHours.getText().toString().trim())
                        || noOfHours < 3) {
                    editTextNoOfHours.setError(getResources().getString(R.string.hoh_error_hour));
                    editTextNoOfHours.requestFocus();
                    break;
                } else if (TextUtils.isEmpty(passengerContactNumber)) {
                    editTextPassengerContactNumber.setError(getResources().getString(
                            R.string.registration_error_invalid_number));
                    editTextPassengerContactNumber.requestFocus();
                    break;
                } else if (!checkStartingNumber(passengerContactNumber)) {
                    editTextPassengerContactNumber.setError(getResources().getString(
                            R.string.registration_error_invalid_number));
                    editTextPassengerContactNumber.requestFocus();
                    break;
                } else if (passengerContactNumber.length() < 8) {
                    editTextPassengerContactNumber.setError(getResources().getString(
                            R.string.registration_error_invalid_number));
                    editTextPassengerContactNumber.requestFocus();
                    break;
                } else if (TextUtils.isEmpty(passengerEmail)
                        || !Patterns.EMAIL_ADDRESS.matcher(passengerEmail).matches()) {
                    editTextPassengerEmail.setError(getResources().getString(
                            R.string.atf_validate_email));
                    editTextPassengerEmail.requestFocus();
                    break;
                } else if (TextUtils.isEmpty(numberOfPassenger)) {
                    Toast.makeText(HourlyOnHireFormActivity.this,
                            getResources().getString(R.string.atf_validate_passenger),
                            Toast.LENGTH_SHORT).show();
                    break;
                } else if (TextUtils.isEmpty(numberOfLuggage)) {
                    Toast.makeText(HourlyOnHireFormActivity.this,
                            getResources().getString(R.string.atf_validate_luggage),
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                // All checks passed, so the price settings for the stored user type are requested;
                // the reply drives calculatePrice and the confirm dialog.
                methodType = 1;
                postParameters = new HashMap<String, String>();
                postParameters.put("user_type", preferences.getString("userType", ""));
                serviceCaller(methodType, postParameters, "getHourlyOnHireSettings");

                break;
            default:
                break;
        }
    }

    /**
     * Shows a one-of-six chooser for the passenger or luggage count. The chosen number is stored
     * as a string in the matching field and label, and the chooser then dismisses itself.
     */
    private void showSelectionDialog(final String type) {
        dialog = new Dialog(HourlyOnHireFormActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_single_choice);

        TextView textViewTitle = (TextView) dialog.findViewById(R.id.dialogSingleChoiceTVTitle);
        TextView textViewOne = (TextView) dialog.findViewById(R.id.dialogSingleChoiceTVOne);
        TextView textViewTwo = (TextView) dialog.findViewById(R.id.dialogSingleChoiceTVTwo);
        TextView textViewThree = (TextView) dialog.findViewById(R.id.dialogSingleChoiceTVThree);
        TextView textViewFour = (TextView) dialog.findViewById(R.id.dialogSingleChoiceTVFour);
        TextView textViewFive = (TextView) dialog.findViewById(R.id.dialogSingleChoiceTVFive);
        TextView textViewSix = (TextView) dialog.findViewById(R.id.dialogSingleChoiceTVSix);
        View viewSix = dialog.findViewById(R.id.view6);
        View viewSeven = dialog.findViewById(R.id.view7);

        if (type.equals("passenger")) {
            textViewTitle.setText(getResources().getString(R.string.atf_textview_select_passengers));
        } else if (type.equals("luggage")) {
            textViewTitle.setText(getResources().getString(R.string.atf_textview_select_luggage));
        }

        // When vehicleType equals the resource string that also selects model code 1 on submit,
        // only options 1 to 4 and their separators show; every other type shows all six.
        if (vehicleType.equalsIgnoreCase(getResources().getString(R.string.atlist_car_benz))) {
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

        // The six listeners differ only in the number they store; the type captured from the
        // method argument picks passenger or luggage.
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
                // Dismisses through the shared field, which still refers to this chooser while it
                // is open.
                dialog.dismiss();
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
                dialog.dismiss();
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
                dialog.dismiss();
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
                dialog.dismiss();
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
                dialog.dismiss();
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
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Method to validate mobile number starting with 9, 8, 6 or 5
     * 
     * @param userMobileNumber
     *            : mobile number to validate starting number
     * @return true: if mobile number starts with 9, 8, 6 or 5
     */
    private boolean checkStartingNumber(String userMobileNumber) {
        // The caller passes a non-empty string; an empty one would make charAt throw.
        char ch = userMobileNumber.charAt(0);
        if (ch == '5' || ch == '6' || ch == '8' || ch == '9') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills the five pickers of the date-time sheet with zero-padded labels and preselects the
     * current date and a minute slot just ahead. Done formats the choice as dd-MM-yyyy HH:mm and
     * accepts it only inside the window that compareDateToCurrentDate allows.
     */
    private void initializeDialogItems(final Dialog dialog) {

        // Captured once per sheet and read again by the month listener, which resets the day
        // picker to this calendar's day.
        calendar = Calendar.getInstance();

        numberPickerDay = (NumberPicker) dialog.findViewById(R.id.dateTimeNumberPickerDate);
        // Wrapping is off on every picker, so scrolling stops at the first and last label.
        numberPickerDay.setWrapSelectorWheel(false);
        numberPickerMonth = (NumberPicker) dialog.findViewById(R.id.dateTimeNumberPickerMonth);
        numberPickerMonth.setWrapSelectorWheel(false);
        numberPickerYear = (NumberPicker) dialog.findViewById(R.id.dateTimeNumberPickerYear);
        numberPickerYear.setWrapSelectorWheel(false);
        numberPickerHour = (NumberPicker) dialog.findViewById(R.id.dateTimeNumberPickerHour);
        numberPickerHour.setWrapSelectorWheel(false);
        numberPickerMinute = (NumberPicker) dialog.findViewById(R.id.dateTimeNumberPickerMinute);
        numberPickerMinute.setWrapSelectorWheel(false);

        dateTimeTextViewCancel = (TextView) dialog.findViewById(R.id.dateTimeTextViewCancel);
        dateTimeTextViewDone = (TextView) dialog.findViewById(R.id.dateTimeTextViewDone);

        dateTimeTextViewCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dateTimeTextViewDone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each picker value is an index, so the label is read from its displayed values;
                // e.g. indexes 4, 2, 0, 14 and 7 give 05-03-, then the current year, then 14:35.
                StringBuilder stringDate = new StringBuilder()
                        .append(numberPickerDay.getDisplayedValues()[numberPickerDay.getValue()])
                        .append("-")
                        .append(numberPickerMonth.getDisplayedValues()[numberPickerMonth.getValue()])
                        .append("-")
                        .append(numberPickerYear.getDisplayedValues()[numberPickerYear.getValue()])
                        .append(" ")
                        .append(numberPickerHour.getDisplayedValues()[numberPickerHour.getValue()])
                        .append(":")
                        .append(numberPickerMinute.getDisplayedValues()[numberPickerMinute
                                .getValue()]);

                // A choice that is out of range or cannot be parsed keeps the sheet open and shows
                // an error; a valid one closes it and fills the pickup time label.
                boolean comparisonResult = compareDateToCurrentDate(stringDate);
                if (comparisonResult) {
                    dialog.dismiss();
                    textViewPickUpTime.setText(stringDate);
                } else {
                    new ExceptionHandler(getString(R.string.atf_error_bookingdate),
                            getString(R.string.error_header), HourlyOnHireFormActivity.this);
                }
            }
        });

        // Five years starting with the current one; the year picker keeps its first index 0, which
        // is the current year.
        values = new String[5];
        value = calendar.get(Calendar.YEAR);
        for (int i = 0; i < 5; i++) {
            values[i] = String.valueOf(value);
            value++;
        }
        numberPickerYear.setMaxValue(values.length - 1);
        numberPickerYear.setMinValue(0);
        numberPickerYear.setDisplayedValues(values);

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
        // The day index is the day of month minus 1, e.g. the 12th selects index 11.
        value = calendar.get(Calendar.DATE);
        numberPickerDay.setValue(value - 1);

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
        // Calendar months are zero-based, which matches the picker index; e.g. MONTH 3 selects the
        // label 04.
        value = calendar.get(Calendar.MONTH);
        numberPickerMonth.setValue(value);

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
        // Hour labels 00 to 23 sit at the index equal to the hour, so HOUR_OF_DAY is used
        // directly.
        value = calendar.get(Calendar.HOUR_OF_DAY);
        numberPickerHour.setValue(value);

        values = new String[12];
        // Twelve labels 00, 05, ... 55; i steps by 5 while j counts the slots.
        for (int i = 0, j = 0; i <= 59; i = i + 5, j++) {
            if (i < 10) {
                values[j] = "0" + String.valueOf(i);
            } else {
                values[j] = String.valueOf(i);
            }
        }

        // Cleared first for the same reason as the day picker: the label array must not be shorter
        // than the range.
        numberPickerMinute.setDisplayedValues(null);
        numberPickerMinute.setMaxValue(values.length - 1);
        numberPickerMinute.setMinValue(0);
        numberPickerMinute.setDisplayedValues(values);

        // find the index of the first 5-minute slot not before the current minute
        value = calendar.get(Calendar.MINUTE);
        // The for loop sets isCheck to false either on a matching slot or on reaching 55, so the
        // while runs once. E.g. minute 17 stops at index 4 (20), while minute 57 passes 55 and
        // falls back to index 0.
        boolean isCheck = true;
        int minuteValue = 0;
        while (isCheck) {

            for (int i = 0; i < values.length; i++) {
                String minuteStringValue = values[i];
                if (value <= Integer.parseInt(minuteStringValue)) {
                    isCheck = false;
                    minuteValue = i;
                    break;
                } else {
                    isCheck = true;
                    // The last label is compared by text; reaching it without a match means the
                    // minute is past 55.
                    if (minuteStringValue.equals(values[values.length - 1])) {
                        isCheck = false;
                        minuteValue = 0;
                        break;
                    }

                }
            }

        }

        // The selection sits three slots past the one found, 15 minutes later. E.g. at 10:17 slot
        // 20 becomes 35, giving 10:35, which is 18 minutes ahead and so past the 15-minute lower
        // bound checked on Done.
        numberPickerMinute.setValue(minuteValue + 3);
        // At minute 0 the hour stays as it is. Otherwise, a fallback to slot 0, or a picker value
        // below the found slot, moves the hour forward by one; e.g. at 10:57 the minute shows 15
        // and the hour 11.
        if (calendar.get(Calendar.MINUTE) !=0) {
            if (minuteValue == 0 || numberPickerMinute.getValue() < minuteValue) {
                numberPickerHour.setValue(calendar.get(Calendar.HOUR_OF_DAY) + 1);
            }
        } 

    }

    /**
     * Accepts a pickup time strictly later than now plus 15 minutes, with seconds zeroed, and
     * strictly earlier than the same moment one month ahead. E.g. with now at 10:17:40 the lower
     * bound is 10:32:00, so 10:35 passes and 10:30 fails. A parse failure returns false.
     */
    private boolean compareDateToCurrentDate(StringBuilder stringDate) {
        boolean isInRange = false;
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        // a day the month lacks, such as 31-04, is refused rather than rolled into the next month
        formatter.setLenient(false);
        try {
            Date dateToCompare = formatter.parse(stringDate.toString());

            Calendar fifteenMinutesLaterCalendar = Calendar.getInstance();
            fifteenMinutesLaterCalendar.add(Calendar.MINUTE, 15);
            fifteenMinutesLaterCalendar.set(Calendar.SECOND, 0);
            Date fifteenMinutesLater = fifteenMinutesLaterCalendar.getTime();

            Calendar calendar2 = Calendar.getInstance();
            // Calendar.add handles month lengths itself, so a month from the 31st lands on the
            // last day of a shorter month.
            calendar2.add(Calendar.MONTH, 1);
            Date oneMonthLaterDate = calendar2.getTime();

            if (dateToCompare.before(oneMonthLaterDate)
                    && dateToCompare.after(fifteenMinutesLater)) {
                isInRange = true;
            }
        } catch (ParseException e) {

            e.printStackTrace();
        }

        return isInRange;
    }

    /**
     * Clears the form for a new booking. The email goes back to the stored account email rather
     * than blank, and both counts return to null so Next asks for them again.
     */
    private void resetAllFields() {
        // Changing the selection to index 0 lets the spinner listener update selectedInitial.
        spinnerPassengerTitle.setSelection(0);
        editTextPassengerName.setText("");
        textViewPickUpTime.setText("");
        editTextPickUpPoint.setText("");
        editTextNoOfHours.setText("");
        editTextPassengerContactNumber.setText("");
        editTextPassengerEmail.setText(preferences.getString("userEmail", ""));
        textViewNoOfPassenger.setText("");
        textViewNoOfLuggage.setText("");
        numberOfLuggage = null;
        numberOfPassenger = null;
    }

    /**
     * Sends postParameters to the given URL segment through CallWebService and handles the reply
     * in the callback. A true status routes by segment: the settings reply stores hohPriceOption
     * and prices the booking, while the booking reply closes the confirm dialog and shows success.
     * A false status maps codes 66, 68 and 70 to their own messages and any other code to a
     * generic one.
     */
    private void serviceCaller(final int methodType, final Map<String, String> postParameters,
            final String mUrlSegment) {
        try {
            NetworkConnectionHandler networkConnection = new NetworkConnectionHandler(this);
            // Connectivity is checked before sending and again in the callback, so a connection
            // lost mid-request is reported as no internet rather than parsed.
            if (networkConnection.isOnline()) {
                callWebService = new CallWebService(this, mUrlSegment, postParameters,
                        new ServicesListenerInter() {
                            @Override
                            public void onGetResult(String result) {
                                NetworkConnectionHandler networkConnection = new NetworkConnectionHandler(
                                        HourlyOnHireFormActivity.this);
                                if (networkConnection.isOnline()) {
                                    if (!TextUtils.isEmpty(result)) {
                                        // Gson maps the JSON reply into ResponseHandler, whose
                                        // status flag and status code decide the branch below.
                                        responseHandler = gson.fromJson(result,
                                                ResponseHandler.class);
                                        if (responseHandler.isStatus()) {

                                            if (mUrlSegment.equals("getHourlyOnHireSettings")) {
                                                hohPriceOption = responseHandler.getResponse()
                                                        .getHohPriceOption();
                                                calculatePrice();
                                            } else if (mUrlSegment
                                                    .equals("hourlyOnHireService")) {
                                                // The shared dialog field still points at the
                                                // confirm dialog that issued Submit, so this closes
                                                // it before the success dialog replaces the field.
                                                dialog.dismiss();
                                                showSuccessDialog();
                                            }

                                        } else {
                                            if (responseHandler.getStatusCode().equals("66")) {
                                                new ExceptionHandler(getString(R.string.hoh_error_66),
                                                        getString(R.string.error_header),
                                                        HourlyOnHireFormActivity.this);
                                            } else if (responseHandler.getStatusCode()
                                                    .equals("68")) {
                                                new ExceptionHandler(
                                                        getString(R.string.atf_error_34),
                                                        getString(R.string.error_header),
                                                        HourlyOnHireFormActivity.this);
                                            } else if (responseHandler.getStatusCode()
                                                    .equals("70")) {
                                                new ExceptionHandler(
                                                        getString(R.string.atf_error_36),
                                                        getString(R.string.error_header),
                                                        HourlyOnHireFormActivity.this);
                                            } else {
                                                new ExceptionHandler(
                                                        getString(R.string.login_response_empty),
                                                        getString(R.string.error_header),
                                                        HourlyOnHireFormActivity.this);
                                            }
                                        }
                                    } else {
                                        new ExceptionHandler(
                                                getString(R.string.login_response_empty),
                                                getString(R.string.error_header),
                                                HourlyOnHireFormActivity.this);
                                    }
                                } else {
                                    new ExceptionHandler(getString(R.string.no_internet_connection),
                                            getString(R.string.error_header),
                                            HourlyOnHireFormActivity.this);
                                }
                            }
                        }, methodType);
            } else {
                new ExceptionHandler(getString(R.string.no_internet_connection),
                        getString(R.string.error_header), this);
            }
            // executeOnExecutor exists from API 11; naming the thread pool lets this task run
            // alongside other AsyncTasks instead of queuing behind them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                callWebService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                callWebService.execute();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies the percentage discount to the hourly price, then multiplies by the hours; e.g.
     * price 100, discount 10 and 4 hours give 4 × (100 − 10) = 360. With a discount of 0 or less
     * the plain product is used.
     */
    private void calculatePrice() {
        if (hohPriceOption.getDiscountRate() > 0) {
            totalAmount = noOfHours
                    * (hohPriceOption.getPricePerHour() - ((hohPriceOption.getPricePerHour() * hohPriceOption
                            .getDiscountRate()) / 100));
        } else {
            totalAmount = noOfHours * hohPriceOption.getPricePerHour();
        }

        // Math.round on a float yields an int, so the dialog receives a whole-number string such
        // as 360; the booking sends this rounded figure as the paid amount.
        showConfirmDialog(String.valueOf(Math.round(totalAmount)));

    }

    /**
     * Builds the confirm dialog from the stored snapshots, sizes it to 90 percent of the screen,
     * and wires Submit to send the booking. The totalAmount parameter is the rounded text and
     * shadows the float field of the same name, so the label and the paid amount both use the
     * rounded value.
     */
    private void showConfirmDialog(final String totalAmount) {
        dialog = new Dialog(HourlyOnHireFormActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog);

        // These locals shadow the activity's form views of the same names; they refer to rows in
        // the confirm layout.
        TextView textViewTitle = (TextView) dialog.findViewById(R.id.confirmDialogTextViewTitle);
        TextView textViewPassengerName = (TextView) dialog
                .findViewById(R.id.confirmDialogTextViewOne);
        TextView textViewPickUpTime = (TextView) dialog.findViewById(R.id.confirmDialogTextViewTwo);
        TextView textViewPickUpPoint = (TextView) dialog
                .findViewById(R.id.confirmDialogTextViewThree);
        TextView textViewHours = (TextView) dialog.findViewById(R.id.confirmDialogTextViewFour);
        textViewHours.setVisibility(View.VISIBLE);
        TextView textViewContactNumber = (TextView) dialog
                .findViewById(R.id.confirmDialogTextViewFive);
        textViewContactNumber.setVisibility(View.VISIBLE);
        TextView textViewEmail = (TextView) dialog.findViewById(R.id.confirmDialogTextViewSix);
        textViewEmail.setVisibility(View.VISIBLE);
        TextView textViewNoOfPassenger = (TextView) dialog
                .findViewById(R.id.confirmDialogTextViewSeven);
        textViewNoOfPassenger.setVisibility(View.VISIBLE);
        TextView textViewNoOfLuggage = (TextView) dialog
                .findViewById(R.id.confirmDialogTextViewEight);
        textViewNoOfLuggage.setVisibility(View.VISIBLE);
        TextView textViewTotalAmount = (TextView) dialog
                .findViewById(R.id.confirmDialogTextViewNine);
        textViewTotalAmount.setVisibility(View.VISIBLE);
        TextView textViewTen = (TextView) dialog.findViewById(R.id.confirmDialogTextViewTen);
        // Rows Four to Nine are shown for this booking; the tenth row is hidden.
        textViewTen.setVisibility(View.GONE);
        Button buttonCancel = (Button) dialog.findViewById(R.id.confirmDialogButtonCancel);
        Button buttonSubmit = (Button) dialog.findViewById(R.id.confirmDialogButtonSubmit);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // E.g. a 1080 × 1920 screen gives a 972 × 1728 dialog; the attributes are set before show.
        lp.width = (int) (metrics.widthPixels * 0.9);
        lp.height = (int) (metrics.heightPixels * 0.9);

        dialog.getWindow().setAttributes(lp);
        dialog.show();

        textViewTitle.setText(getResources().getString(R.string.hoh_confirm_title));
        // With a stored locale other than en, the title follows the name; with en or no stored
        // locale, it comes before it. A title that matches none of the three leaves the name row
        // as the layout set it.
        if (!TextUtils.isEmpty(preferences.getString(getString(R.string.pref_locale), ""))
                && !preferences.getString(getString(R.string.pref_locale), "").equals("en")) {
            // Each title is matched both as the literal English text and as its localized
            // resource, so a value from either language's spinner array matches.
            if (selectedInitial.equals("Mr.")
                    || selectedInitial.equals(getResources().getString(R.string.user_initial_mr))) {
                textViewPassengerName.setText(getResources().getString(
                        R.string.hoh_confirm_passengername)
                        + " " + passengerName + " " + selectedInitial);
            } else if (selectedInitial.equals("Mrs.")
                    || selectedInitial.equals(getResources()
                            .getString(R.string.user_initial_mrs))) {
                textViewPassengerName.setText(getResources().getString(
                        R.string.hoh_confirm_passengername)
                        + " " + passengerName + " " + selectedInitial);
            } else if (selectedInitial.equals("Miss")
                    || selectedInitial.equals(getResources()
                            .getString(R.string.user_initial_miss))) {
                textViewPassengerName.setText(getResources().getString(
                        R.string.hoh_confirm_passengername)
                        + " " + passengerName + " " + selectedInitial);
            }
        } else {
            if (selectedInitial.equals("Mr.")
                    || selectedInitial.equals(getResources().getString(R.string.user_initial_mr))) {
                textViewPassengerName.setText(getResources().getString(
                        R.string.hoh_confirm_passengername)
                        + " " + selectedInitial + " " + passengerName);
            } else if (selectedInitial.equals("Mrs.")
                    || selectedInitial.equals(getResources()
                            .getString(R.string.user_initial_mrs))) {
                textViewPassengerName.setText(getResources().getString(
                        R.string.hoh_confirm_passengername)
                        + " " + selectedInitial + " " + passengerName);
            } else if (selectedInitial.equals("Miss")
                    || selectedInitial.equals(getResources()
                            .getString(R.string.user_initial_miss))) {
                textViewPassengerName.setText(getResources().getString(
                        R.string.hoh_confirm_passengername)
                        + " " + selectedInitial + " " + passengerName);
            }
        }
        textViewPickUpTime.setText(getResources().getString(R.string.hoh_confirm_pickuptime)
                + " : " + pickUpDateAndTime);
        textViewPickUpPoint.setText(getResources().getString(R.string.atf_textview_pickup) + " : "
                + pickUpPoint);
        textViewHours.setText(getResources().getString(R.string.hoh_tv_title) + " : " + noOfHours
                + " " + getResources().getString(R.string.hoh_hint_hours));
        textViewContactNumber.setText(getResources().getString(R.string.atf_textview_contactNumber)
                + " : " + passengerContactNumber);

        textViewEmail
                .setText(getResources().getString(R.string.atf_hint_passengerEmail) + " : "
                        + passengerEmail);

        textViewNoOfPassenger.setText(getResources().getString(R.string.atf_hint_noOfPassenger)
                + " : " + numberOfPassenger);
        textViewNoOfLuggage.setText(getResources().getString(R.string.atf_hint_noOfLuggage) + " : "
                + numberOfLuggage);

        // Shows the currency label followed by the rounded amount string.
        textViewTotalAmount.setText(getResources().getString(R.string.atf_textview_totalAmount)
                + " : " + getResources().getString(R.string.atf_textview_currencyType)
                + totalAmount);

        buttonCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Every tap sends a fresh request built from the stored snapshots; serviceCaller handles
        // the reply.
        buttonSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                methodType = 1;
                postParameters = new HashMap<String, String>();
                // Model code 1 goes with the vehicle type that limits the count chooser to four
                // options; any other type sends 2.
                if (vehicleType.equalsIgnoreCase(getResources().getString(
                        R.string.atlist_car_benz))) {
                    postParameters.put("hourlyonhire_model", "1");
                } else {
                    postParameters.put("hourlyonhire_model", "2");
                }

                // lang_id follows the same locale test used for the name order: 2 for a stored
                // locale other than en, 1 otherwise.
                if (!TextUtils
                        .isEmpty(preferences.getString(getString(R.string.pref_locale), ""))
                        && !preferences.getString(getString(R.string.pref_locale), "").equals("en")) {
                    postParameters.put("lang_id", "2");
                } else {
                    postParameters.put("lang_id", "1");
                }
                postParameters.put("hourlyonhire_initials", selectedInitial);
                postParameters.put("hourlyonhire_passengername", passengerName);
                postParameters.put("hourlyonhire_pickupdatetime", pickUpDateAndTime);
                postParameters.put("hourlyonhire_pickuppoint", pickUpPoint);
                postParameters.put("hourlyonhire_noofhours", String.valueOf(noOfHours));
                postParameters.put("hourlyonhire_contactno", passengerContactNumber);
                postParameters.put("hourlyonhire_email", passengerEmail);
                postParameters.put("hourlyonhire_noofpassengers", numberOfPassenger);
                postParameters.put("hourlyonhire_noofluggages", numberOfLuggage);
                // The original amount is the undiscounted hours times the hourly price, without
                // rounding.
                postParameters.put("hourlyonhire_originalamount",
                        String.valueOf(noOfHours * hohPriceOption.getPricePerHour()));
                // totalAmount here is the method parameter, the rounded price text, not the float
                // field.
                postParameters.put("hourlyonhire_paidamount", totalAmount);
                // Sent as the percentage the settings reply returned.
                postParameters.put("hourlyonhire_discount",
                        String.valueOf(hohPriceOption.getDiscountRate()));
                postParameters.put("hourlyonhire_userID",
                        preferences.getString("userId", ""));

                serviceCaller(methodType, postParameters, "hourlyOnHireService");
            }
        });
    }

    /**
     * Shows a non-cancelable success message whose only exit is OK, which resets the form and
     * returns to the home screen.
     */
    private void showSuccessDialog() {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.successful_dialog);
        // Back presses and outside taps are ignored, so the user must press OK.
        dialog.setCancelable(false);

        TextView textViewTitle = (TextView) dialog
                .findViewById(R.id.successfulDialogTextViewTitle);
        TextView textViewFirst = (TextView) dialog.findViewById(R.id.successfulDialogTextViewFirst);
        WebView webViewSecond = (WebView) dialog.findViewById(R.id.successfulDialogTextViewSecond);
        View dividerView = dialog.findViewById(R.id.successfulDialogDividerView);
        LinearLayout layoutButtonOK = (LinearLayout) dialog
                .findViewById(R.id.successfulDialogLinearLayoutButtonOk);
        Button buttonOK = (Button) dialog.findViewById(R.id.successfulDialogButtonOk);

        // The success layout's divider and web view are hidden, leaving only the title, one
        // message and the OK row.
        dividerView.setVisibility(View.GONE);
        webViewSecond.setVisibility(View.GONE);
        layoutButtonOK.setVisibility(View.VISIBLE);

        textViewTitle.setText(getResources().getString(R.string.atf_success_dialog_title));

        textViewFirst.setText(getResources().getString(R.string.hoh_success_dialog_message));

        dialog.show();

        buttonOK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                resetAllFields();
                Intent i = new Intent(HourlyOnHireFormActivity.this, WelvazaHomeActivity.class);
                i.putExtra("gcm", false);
                // NEW_TASK together with CLEAR_TASK clears the back stack, so Back from home
                // cannot return to this form; finish also ends this instance.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();

            }
        });
    }

}
