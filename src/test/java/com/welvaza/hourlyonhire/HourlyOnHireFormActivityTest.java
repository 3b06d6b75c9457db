/*
 * Drives the hourly-on-hire booking through the shared form helpers. fillForm opens the form from
 * the list's Benz image, fills every field, picks tomorrow at noon and presses Next; each test
 * then reads the dialogs or field errors that follow. The tests cover three outcomes: a booking
 * that is priced, submitted and ends on the home screen; a booking that is too short and is
 * refused on the form itself; and two refusals that come back from the service as alerts.
 */
package com.welvaza.hourlyonhire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;

import com.welvaza.R;

import org.junit.Test;
import org.robolectric.Shadows;

/** Hourly on hire: vehicle, form, the stand-in's rate and discount, the stored booking. */
public class HourlyOnHireFormActivityTest extends BookingFormTestCase {

	/**
	 * The hours are typed exactly as given, so a value under the form's minimum lets a test check
	 * the local refusal. The caller must log in first, because the price and the refusals depend
	 * on who is logged in.
	 */
	private static HourlyOnHireFormActivity fillForm(String hours) {
		HourlyOnHireFormActivity form = openForm(HourlyOnHireListActivity.class, R.id.hohImageViewBenz, HourlyOnHireFormActivity.class);
		type(form, R.id.hohFormEditTextUserName, "Ann Lee");
		pickTomorrowNoon(form, R.id.hohFormLinearLayoutCalander);
		type(form, R.id.hohFormEditTextPickUpPoint, "1 Queen's Road");
		type(form, R.id.hohFormEditTextNoOfHours, hours);
		type(form, R.id.hohFormEditTextContactNumber, "91234567");
		choose(form, R.id.hohFormTVNoOfPassenger, R.id.dialogSingleChoiceTVTwo);
		choose(form, R.id.hohFormTVNoOfLuggage, R.id.dialogSingleChoiceTVOne);
		form.findViewById(R.id.hohFormButtonNext).performClick();
		return form;
	}

	@Test
	public void bookingIsPricedStoredAndEndsAtHome() {
		logInCorporate();
		HourlyOnHireFormActivity form = fillForm("4");
		Dialog confirm = replyDialog(R.id.confirmDialogButtonSubmit);
		// 4 hours at the stand-in's 300 less the corporate 10%
		assertTrue(text(confirm, R.id.confirmDialogTextViewNine).endsWith("1080"));
		// The name line puts the initial from the login, Mr., ahead of the typed name, after the
		// label string.
		assertEquals(string(R.string.hoh_confirm_passengername) + " Mr. Ann Lee", text(confirm, R.id.confirmDialogTextViewOne));
		confirm.findViewById(R.id.confirmDialogButtonSubmit).performClick();
		Dialog success = replyDialog(R.id.successfulDialogButtonOk);
		assertEquals(string(R.string.hoh_success_dialog_message), text(success, R.id.successfulDialogTextViewFirst));
		okOpensHome(form, success);
	}

	@Test
	public void fewerThanThreeHoursAreRefusedAndNothingIsSent() {
		logInCorporate();
		HourlyOnHireFormActivity form = fillForm("2");
		// Drains the main looper so that the checks below see the form after all work queued by
		// Next has run.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(string(R.string.hoh_error_hour), String.valueOf(((EditText) form.findViewById(R.id.hohFormEditTextNoOfHours)).getError()));
		assertFalse(dialog() instanceof ProgressDialog);
	}

	@Test
	public void refusedSettingsAndBookingShowTheirMessages() {
		// The same form is filled under two logins. Only the second login gets as far as the
		// confirm dialog, so each alert message belongs to its own step: the first after Next, the
		// second after Submit.
		logIn("1", "corporate@example.com", "Demo Corporate", "9", "Mr.");
		fillForm("3");
		assertEquals(string(R.string.hoh_error_66), replyAlert());
		// a known type but no such user: the settings come, the booking is refused (68)
		logIn("999", "corporate@example.com", "Demo Corporate", "2", "Mr.");
		fillForm("3");
		replyDialog(R.id.confirmDialogButtonSubmit).findViewById(R.id.confirmDialogButtonSubmit).performClick();
		assertEquals(string(R.string.atf_error_34), replyAlert());
	}
}
