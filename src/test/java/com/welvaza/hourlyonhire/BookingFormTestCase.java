package com.welvaza.hourlyonhire;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welvaza.R;
import com.welvaza.WebServiceTestCase;
import com.welvaza.home.WelvazaHomeActivity;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What the booking form tests do as the user: pick a vehicle, type, pick a time and counts, read dialogs. */
public abstract class BookingFormTestCase extends WebServiceTestCase {

	/** Taps the vehicle on the list screen and launches the form with the intent the list starts. */
	protected static <T extends Activity> T openForm(Class<? extends Activity> list, int vehicle, Class<T> form) {
		Activity screen = Robolectric.buildActivity(list).setup().get();
		screen.findViewById(vehicle).performClick();
		// getNextStartedActivity takes the intent off the queue, so it can be read once; the form
		// is built with it so it gets whatever extras the list put on it.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(form.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(form, next).setup().get();
	}

	protected static void type(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/**
	 * Gives the latest dialog shown in this test, or null before any has been shown.
	 */
	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Opens the picker from the calendar row, sets tomorrow at 12:00 and presses Done. */
	protected static void pickTomorrowNoon(Activity form, int calendarRow) {
		form.findViewById(calendarRow).performClick();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		Dialog picker = dialog();
		// The year picker holds an offset from this year: 0, or 1 when tomorrow falls in next
		// year.
		picker(picker, R.id.dateTimeNumberPickerYear).setValue(day.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
		// Calendar months count from 0, as the month picker's values are set here.
		picker(picker, R.id.dateTimeNumberPickerMonth).setValue(day.get(Calendar.MONTH));
		// The date picker counts from 0, so the 5th is set as 4.
		picker(picker, R.id.dateTimeNumberPickerDate).setValue(day.get(Calendar.DATE) - 1);
		picker(picker, R.id.dateTimeNumberPickerHour).setValue(12);
		picker(picker, R.id.dateTimeNumberPickerMinute).setValue(0);
		picker.findViewById(R.id.dateTimeTextViewDone).performClick();
	}

	private static NumberPicker picker(Dialog dialog, int id) {
		return (NumberPicker) dialog.findViewById(id);
	}

	/** Opens a count chooser from its field and taps one of its rows. */
	protected static void choose(Activity form, int field, int row) {
		form.findViewById(field).performClick();
		dialog().findViewById(row).performClick();
	}

	/** Waits until the latest dialog is the reply's own (not the progress dialog) and holds that view. */
	protected static Dialog replyDialog(int viewId) {
		// Waiting on the view id tells the reply's dialog from an earlier dialog that may still be
		// the latest one.
		waitFor(() -> dialog() != null && !(dialog() instanceof ProgressDialog) && dialog().isShowing() && dialog().findViewById(viewId) != null);
		return dialog();
	}

	/** Waits for the reply's alert (the progress dialog is an AlertDialog too), closes it and gives its message. */
	protected static String replyAlert() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		String message = latestAlertMessage();
		// Dismissed so a later call, which needs the alert to be showing, waits for a new alert
		// instead of returning this one.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return message;
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Presses the success dialog's OK and checks that Home opens. */
	protected static void okOpensHome(Activity form, Dialog success) {
		success.findViewById(R.id.successfulDialogButtonOk).performClick();
		// Takes the next started intent, so it fails if OK started nothing.
		assertEquals(WelvazaHomeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}
}
