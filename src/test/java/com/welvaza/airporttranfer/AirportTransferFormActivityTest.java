/*
 * Drives an airport transfer booking through Robolectric. The list screen picks the vehicle and
 * direction, and the form is built from the intent that screen starts. Helpers fill fields, scroll
 * the date-time picker, tap chooser rows and press Next. A refused Next shows a field error or
 * toast and opens no dialog; an accepted one waits past the progress dialog for the confirmation
 * or alert the web service reply brings. The stored booking is then read back over HTTP to check
 * what was saved. Other tests cover the picker's time window, the order of validation, a Toyota
 * departure in Chinese, and refused or offline pricing.
 */
package com.welvaza.airporttranfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvaza.R;
import com.welvaza.WebServiceTestCase;
import com.welvaza.home.WelvazaHomeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The airport transfer job: list screen -> form -> price -> booking -> success -> Home. */
public class AirportTransferFormActivityTest extends WebServiceTestCase {

	/** Picks the vehicle and the direction on the list screen and opens the form it starts, with its lists loaded. */
	private static AirportTransferFormActivity openForm(int vehicle, int direction) {
		// The form is built from the intent the list screen itself starts, so it carries that
		// screen's vehicle and direction choices.
		AirportTransferListActivity list = Robolectric.buildActivity(AirportTransferListActivity.class).setup().get();
		list.findViewById(vehicle).performClick();
		list.findViewById(direction).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		AirportTransferFormActivity form = Robolectric.buildActivity(AirportTransferFormActivity.class, next).setup().get();
		Spinner district = (Spinner) form.findViewById(R.id.atfSpinnerDistrict);
		// selectFirstDistrict uses position 1, so position 0 is a placeholder row, and a count
		// above one means real districts have arrived.
		waitFor(() -> district.getAdapter() != null && district.getAdapter().getCount() > 1);
		return form;
	}

	private static void type(AirportTransferFormActivity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Fills every field but the flight number and the district, with the time an hour ahead. */
	private static void fill(AirportTransferFormActivity form) {
		type(form, R.id.atfEditTextUserName, "Ann Lee");
		type(form, R.id.atfEditTextLocation, "1 Queen's Road");
		type(form, R.id.atfEditTextPassengerContactNumber, "91234567");
		Calendar time = Calendar.getInstance();
		// One hour ahead lies inside the window the form accepts, which
		// pickerTakesFiveMinutesToAMonthAhead pins between five minutes and about a month from
		// now.
		time.add(Calendar.HOUR_OF_DAY, 1);
		assertTrue(pick(form, time));
		choose(form, R.id.atfTVNoOfPassenger, R.id.dialogSingleChoiceTVTwo);
		choose(form, R.id.atfTVNoOfLuggage, R.id.dialogSingleChoiceTVOne);
	}

	/** Opens the date-time picker, scrolls it to the time (minutes down to the 5-minute slot), presses Done; true when it closed. */
	private static boolean pick(AirportTransferFormActivity form, Calendar time) {
		form.findViewById(R.id.atfLinearLayoutCalander).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Picker values are indexes, not the numbers shown. The year counts from the current year,
		// the month from 0 as Calendar gives it, the date from 1 (hence minus 1), and minutes in
		// steps of five. For 14:37 on the 9th in the current year, the indexes are year 0, date 8,
		// hour 14 and minute 7.
		setPicker(dialog, R.id.dateTimeNumberPickerYear, time.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
		setPicker(dialog, R.id.dateTimeNumberPickerMonth, time.get(Calendar.MONTH));
		setPicker(dialog, R.id.dateTimeNumberPickerDate, time.get(Calendar.DAY_OF_MONTH) - 1);
		setPicker(dialog, R.id.dateTimeNumberPickerHour, time.get(Calendar.HOUR_OF_DAY));
		setPicker(dialog, R.id.dateTimeNumberPickerMinute, time.get(Calendar.MINUTE) / 5);
		dialog.findViewById(R.id.dateTimeTextViewDone).performClick();
		// The dialog stays open when the form rejects the chosen time, so false means the pick was
		// refused.
		return !dialog.isShowing();
	}

	private static void setPicker(Dialog dialog, int id, int index) {
		NumberPicker picker = (NumberPicker) dialog.findViewById(id);
		picker.setValue(index);
		// Reading the value back confirms the picker holds this index, so a bad index fails here
		// rather than as a vaguer form error later.
		assertEquals(index, picker.getValue());
	}

	/** Opens a passenger/luggage chooser and taps a row. */
	private static void choose(AirportTransferFormActivity form, int field, int row) {
		form.findViewById(field).performClick();
		// The latest dialog is the chooser the click just opened.
		ShadowDialog.getLatestDialog().findViewById(row).performClick();
	}

	private static void selectFirstDistrict(AirportTransferFormActivity form) {
		((Spinner) form.findViewById(R.id.atfSpinnerDistrict)).setSelection(1);
		// The always-true wait gives the selection's pending callbacks a chance to run before the
		// caller goes on.
		waitFor(() -> true);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Presses Next, which must show its field's error and send nothing (no progress dialog). */
	private static void nextRefused(AirportTransferFormActivity form, int field, int error) {
		// The latest dialog is noted first. A Next that sent a request would put up a progress
		// dialog, so an unchanged latest dialog shows nothing was sent.
		Dialog before = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.atfButtonNext).performClick();
		waitFor(() -> true);
		assertSame(before, ShadowDialog.getLatestDialog());
		// A field of 0 stands for the district check, whose error has no field of its own and
		// appears as a toast.
		if (field != 0) {
			assertEquals(string(error), String.valueOf(((TextView) form.findViewById(field)).getError()));
		} else {
			assertEquals(string(error), ShadowToast.getTextOfLatestToast());
		}
	}

	private static Dialog next(AirportTransferFormActivity form) {
		Dialog before = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.atfButtonNext).performClick();
		// The progress dialog shown while the request runs is passed over; the wait ends at the
		// next dialog, either the confirmation or an alert.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		return ShadowDialog.getLatestDialog();
	}

	/** The stand-in's stored detail of an airport booking, asked over HTTP. */
	private static String storedBooking(String id) throws IOException {
		// Asks the local web service directly, outside the app, for the service 1 booking with
		// this id. Writing a body through getOutputStream makes the request a POST, and the reply
		// is returned as text for substring checks.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost/webservice/singlebooking").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(("service_id=1&booking_id=" + id).getBytes(StandardCharsets.UTF_8));
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void benzArrivalIsPricedBookedAndReturnsHome() throws IOException {
		logInCorporate();
		AirportTransferFormActivity form = openForm(R.id.airportTransferImageViewBenz, R.id.airportTransferListLinearLayoutArrival);
		assertEquals(View.VISIBLE, form.findViewById(R.id.atfLinearLayoutFlight).getVisibility());
		assertEquals("corporate@example.com", ((EditText) form.findViewById(R.id.atfEditTextEmail)).getText().toString());
		fill(form);
		type(form, R.id.atfEditTextFlightNo, "CX251");
		selectFirstDistrict(form);

		Dialog confirm = next(form);
		// stand-in: Hong Kong airport price 500, type 1 pays 10% less
		assertEquals(string(R.string.atf_textview_totalAmount) + " : HK$ 450", text(confirm.getWindow().getDecorView(), R.id.confirmDialogTextViewTen));
		confirm.findViewById(R.id.confirmDialogButtonSubmit).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.successfulDialogButtonOk) != null);
		Dialog success = ShadowDialog.getLatestDialog();
		// The success message is HTML in a WebView. The booking number is the bold run of digits
		// that the replaceAll below extracts.
		String message = shadowOf((WebView) success.findViewById(R.id.successfulDialogTextViewSecond)).getLastLoadData().data;
		assertTrue(message, message.contains("Your booking number is"));
		String stored = storedBooking(message.replaceAll(".*<b>(\\d+)</b>.*", "$1"));
		// The expected ETA is read from the form's own date text, so the check holds whatever time
		// fill picked.
		String eta = text(form.getWindow().getDecorView(), R.id.atfTextViewCalanderDate);
		for (String field : new String[] { "\"booking_passenger_name\":\"Ann Lee\"", "\"booking_eta\":\"" + eta + "\"", "\"booking_district\":\"Central\"",
				"\"booking_no_of_passenger\":\"2\"", "\"booking_no_of_luggage\":\"1\"", "\"booking_amount\":\"450\"" }) {
			assertTrue(stored, stored.contains(field));
		}

		success.findViewById(R.id.successfulDialogButtonOk).performClick();
		// OK on the success dialog starts Home and finishes the form.
		assertEquals(WelvazaHomeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertTrue(form.isFinishing());
	}

	@Test
	public void pickerTakesFiveMinutesToAMonthAhead() throws InterruptedException {
		logInCorporate();
		AirportTransferFormActivity form = openForm(R.id.airportTransferImageViewBenz, R.id.airportTransferListLinearLayoutArrival);
		// Waits while the clock is in the last two seconds of a 5-minute slot, for example
		// 10:04:58. This keeps now and the picks below in the same slot.
		while (System.currentTimeMillis() / 1000 % 300 >= 298) {
			Thread.sleep(100); // keeps the picks clear of a 5-minute slot turning over
		}
		// The next 5-minute mark is under five minutes away, so the form refuses it with an alert
		// and leaves the date empty. One slot later is accepted and shown as dd-MM-yyyy HH:mm.
		Calendar soon = slotAfter(0); // under 5 minutes ahead
		assertFalse(pick(form, soon));
		assertEquals(string(R.string.atf_error_bookingdate), latestAlertMessage());
		assertEquals("", text(form.getWindow().getDecorView(), R.id.atfTextViewCalanderDate));
		soon.add(Calendar.MINUTE, 5);
		assertTrue(pick(form, soon));
		assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm").format(soon.getTime()),
				text(form.getWindow().getDecorView(), R.id.atfTextViewCalanderDate));

		// A month ahead, rounded up to the next slot, is just past the limit and refused; five
		// minutes earlier is accepted.
		Calendar late = slotAfter(1); // just over a month ahead
		assertFalse(pick(form, late));
		late.add(Calendar.MINUTE, -5);
		assertTrue(pick(form, late));
	}

	/** The first 5-minute slot after now plus the months. */
	private static Calendar slotAfter(int months) {
		Calendar slot = Calendar.getInstance();
		slot.add(Calendar.MONTH, months);
		slot.set(Calendar.SECOND, 0);
		slot.set(Calendar.MILLISECOND, 0);
		// Rounds up to the next multiple of five minutes and moves a full five when already on
		// one. With seconds zeroed first, 10:37 becomes 10:40 and 10:35 also becomes 10:40.
		slot.add(Calendar.MINUTE, 5 - slot.get(Calendar.MINUTE) % 5);
		return slot;
	}

	@Test
	public void missingFieldBadNumberOrNoDistrictShowsItsErrorAndSendsNothing() {
		logInCorporate();
		AirportTransferFormActivity form = openForm(R.id.airportTransferImageViewBenz, R.id.airportTransferListLinearLayoutArrival);
		// With nothing filled yet, the passenger name is the first check to fail.
		nextRefused(form, R.id.atfEditTextUserName, R.string.atf_validate_passengerName);
		fill(form);
		// the Benz seats 1 to 4
		form.findViewById(R.id.atfTVNoOfPassenger).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.dialogSingleChoiceTVFour).getVisibility());
		assertEquals(View.GONE, chooser.findViewById(R.id.dialogSingleChoiceTVFive).getVisibility());
		assertEquals(View.GONE, chooser.findViewById(R.id.dialogSingleChoiceTVSix).getVisibility());
		chooser.findViewById(R.id.dialogSingleChoiceTVFour).performClick();
		assertEquals("4", text(form.getWindow().getDecorView(), R.id.atfTVNoOfPassenger));

		// A number starting with 7 is refused, as is one of seven digits; 91234567 passes.
		type(form, R.id.atfEditTextPassengerContactNumber, "71234567");
		nextRefused(form, R.id.atfEditTextPassengerContactNumber, R.string.registration_error_invalid_number);
		type(form, R.id.atfEditTextPassengerContactNumber, "9123456");
		nextRefused(form, R.id.atfEditTextPassengerContactNumber, R.string.registration_error_invalid_number);
		type(form, R.id.atfEditTextPassengerContactNumber, "91234567");
		// Once the fields are valid, the district is checked next, then the flight number, which
		// an arrival requires.
		nextRefused(form, 0, R.string.atf_validate_district);
		selectFirstDistrict(form);
		nextRefused(form, R.id.atfEditTextFlightNo, R.string.atf_validate_flightNo);

		// another country's districts load: the district picked for the first one is dropped
		type(form, R.id.atfEditTextFlightNo, "CX251");
		Spinner district = (Spinner) form.findViewById(R.id.atfSpinnerDistrict);
		((Spinner) form.findViewById(R.id.atfSpinnerState)).setSelection(1, false);
		waitFor(() -> "Taipa".equals(String.valueOf(district.getItemAtPosition(1))));
		nextRefused(form, 0, R.string.atf_validate_district);
	}

	@Test
	public void toyotaDepartureInChineseNeedsNoFlightAndSeatsSix() {
		logInCorporate();
		preferences().edit().putString(string(R.string.pref_locale), "zh").commit();
		AirportTransferFormActivity form = openForm(R.id.airportTransferImageViewToyota, R.id.airportTransferListLinearLayoutDeparture);
		assertEquals(View.GONE, form.findViewById(R.id.atfLinearLayoutFlight).getVisibility());
		assertEquals("香港", ((Spinner) form.findViewById(R.id.atfSpinnerState)).getSelectedItem().toString());
		fill(form);
		choose(form, R.id.atfTVNoOfPassenger, R.id.dialogSingleChoiceTVSix);
		choose(form, R.id.atfTVNoOfLuggage, R.id.dialogSingleChoiceTVFive);
		selectFirstDistrict(form);

		View confirm = next(form).getWindow().getDecorView();
		assertEquals(string(R.string.atf_textview_departSummary), text(confirm, R.id.confirmDialogTextViewTitle));
		assertEquals(View.GONE, confirm.findViewById(R.id.confirmDialogTextViewTwo).getVisibility());
		// Under Chinese, the title follows the passenger name.
		assertEquals(string(R.string.atf_hint_passengerName) + " Ann Lee Mr.", text(confirm, R.id.confirmDialogTextViewOne));
		assertEquals(string(R.string.atf_hint_district) + " : 中環", text(confirm, R.id.confirmDialogTextViewFour));
		assertEquals(string(R.string.atf_hint_noOfPassenger) + " : 6", text(confirm, R.id.confirmDialogTextViewEight));
		assertEquals(string(R.string.atf_hint_noOfLuggage) + " : 5", text(confirm, R.id.confirmDialogTextViewNine));
	}

	@Test
	public void refusedPriceAndNoNetworkShowTheirMessages() {
		// The service does not know user id 999, so the price request is refused and
		// atf_error_34's message is shown.
		logIn("999", "gone@example.com", "Gone User", "1", "Mr."); // a session the service no longer knows
		AirportTransferFormActivity form = openForm(R.id.airportTransferImageViewBenz, R.id.airportTransferListLinearLayoutDeparture);
		fill(form);
		selectFirstDistrict(form);
		next(form);
		assertEquals(string(R.string.atf_error_34), latestAlertMessage());

		// After goOffline, the same Next gets the no-connection message instead of a reply.
		goOffline();
		next(form);
		assertEquals(string(R.string.no_internet_connection), latestAlertMessage());
	}
}
