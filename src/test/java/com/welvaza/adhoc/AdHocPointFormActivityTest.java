package com.welvaza.adhoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;

import com.welvaza.R;
import com.welvaza.airporttranfer.AirportTransferDialogForPaymentRegistration;
import com.welvaza.hourlyonhire.BookingFormTestCase;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Ad hoc point to point: countries and districts, the route price, the payment page's report. */
public class AdHocPointFormActivityTest extends BookingFormTestCase {

	/**
	 * The rows of a district spinner for Hong Kong, the first country, in rows() format with a
	 * trailing separator.
	 */
	private static final String HONG_KONG = "Central;Kowloon Tong;Sha Tin;";

	private AdHocPointFormActivity form;

	private Spinner spinner(int id) {
		return (Spinner) form.findViewById(id);
	}

	/** Names the spinner's rows, the district spinners' placeholder row left out. */
	private String rows(int id) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < spinner(id).getCount(); i++) {
			// The placeholder row is null, so a loaded list compares equal to HONG_KONG without
			// it.
			if (spinner(id).getItemAtPosition(i) != null) names.append(spinner(id).getItemAtPosition(i)).append(';');
		}
		return names.toString();
	}

	/** Picks a row as a tap does: one onItemSelected (Robolectric's setSelection(int) adds a second, direct call). */
	private void select(int id, int position) {
		// Passing false to setSelection avoids a second listener call. Idling the main looper
		// delivers the single one, so each pick starts at most one district load.
		spinner(id).setSelection(position, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the form and waits for the countries and the first country's districts on both sides. */
	private void openForm() {
		form = openForm(AdHocPointListActivity.class, R.id.hohImageViewToyota, AdHocPointFormActivity.class);
		// Once the to-district adapter is set, the checks below can read both sides.
		waitFor(() -> spinner(R.id.adhocFormSpinnerDistrictTo).getAdapter() != null);
		assertEquals("Hong Kong;Macau;Shenzhen;", rows(R.id.adhocFormSpinnerStateFrom));
		assertEquals(HONG_KONG, rows(R.id.adhocFormSpinnerDistrictFrom));
		assertEquals(HONG_KONG, rows(R.id.adhocFormSpinnerDistrictTo));
	}

	/** Picks the to country and waits for its own districts. */
	private void selectToCountry(int position, String districts) {
		select(R.id.adhocFormSpinnerStateTo, position);
		// This waits for the exact list, because the previous country's rows are already shown and
		// a non-null adapter would pass at once.
		waitFor(() -> rows(R.id.adhocFormSpinnerDistrictTo).equals(districts));
	}

	/** Types the fields, picks the time and counts, then the two districts, and presses Next. */
	private void fillAndNext(int fromDistrict, int toDistrict) {
		type(form, R.id.adhocFormEditTextUserName, "Ann Lee");
		pickTomorrowNoon(form, R.id.adhocFormLinearLayoutCalander);
		type(form, R.id.adhocFormEditTextPickUpPoint, "1 Queen's Road");
		type(form, R.id.adhocFormEditTextDestination, "Hotel Lobby");
		type(form, R.id.adhocFormEditTextContactNumber, "91234567");
		choose(form, R.id.adhocFormTVNoOfPassenger, R.id.dialogSingleChoiceTVSix);
		choose(form, R.id.adhocFormTVNoOfLuggage, R.id.dialogSingleChoiceTVFive);
		next(fromDistrict, toDistrict);
	}

	private void next(int fromDistrict, int toDistrict) {
		select(R.id.adhocFormSpinnerDistrictFrom, fromDistrict);
		select(R.id.adhocFormSpinnerDistrictTo, toDistrict);
		form.findViewById(R.id.adhocFormButtonNext).performClick();
	}

	/** Submits the confirmation, then posts the page's report through the payment dialog's `android` interface. */
	private Dialog submitAndReport(Dialog confirm, boolean paid) throws Exception {
		confirm.findViewById(R.id.confirmDialogButtonSubmit).performClick();
		waitFor(() -> dialog() instanceof AirportTransferDialogForPaymentRegistration);
		WebView page = (WebView) dialog().findViewById(R.id.webview);
		// The payment page URL carries the order number. The report echoes it back, and the result
		// dialog must show it as the reference.
		String orderNo = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("order_no");
		// paid goes into the JSON as the string "true" or "false".
		reportFromPaymentPage(page, "{\"status\":\"" + paid + "\",\"order_no\":\"" + orderNo + "\"}");
		Dialog result = replyDialog(R.id.successfulDialogButtonOk);
		assertTrue(text(result, R.id.successfulDialogTextViewFirst).endsWith(string(R.string.reference_no) + " " + orderNo));
		return result;
	}

	@Test
	public void paidBookingShowsItsReferenceAndEndsAtHome() throws Exception {
		logInCorporate();
		openForm();
		// Changing the to country must leave the from districts as they were.
		selectToCountry(1, "Taipa;Cotai;");
		assertEquals(HONG_KONG, rows(R.id.adhocFormSpinnerDistrictFrom));
		// Position 0 is the placeholder, so 1 is Central on the Hong Kong side and 2 is Cotai on
		// the Macau side.
		fillAndNext(1, 2);
		Dialog confirm = replyDialog(R.id.confirmDialogButtonSubmit);
		// Hong Kong to Macau: 1200 less the corporate 10%
		assertTrue(text(confirm, R.id.confirmDialogTextViewTen).endsWith("1080"));
		assertEquals(string(R.string.adhoc_tv_from) + " Central", text(confirm, R.id.confirmDialogTextViewThree));
		assertEquals(string(R.string.atf_textview_pickup) + " : 1 Queen's Road", text(confirm, R.id.confirmDialogTextViewFour));
		assertEquals(string(R.string.adhoc_tv_to) + " Cotai", text(confirm, R.id.confirmDialogTextViewFive));
		Dialog success = submitAndReport(confirm, true);
		assertEquals(string(R.string.atf_success_dialog_title), text(success, R.id.successfulDialogTextViewTitle));
		okOpensHome(form, success);
	}

	@Test
	public void refusedRoutesResetAndAnUnpaidBooking() throws Exception {
		// This session is refused a price with atf_error_34. The corporate login below replaces it
		// for the rest of the test.
		logIn("1", "corporate@example.com", "Demo Corporate", "9", "Mr.");
		openForm();
		fillAndNext(1, 2);
		assertEquals(string(R.string.atf_error_34), replyAlert());
		logInCorporate();
		// Both sides are still Hong Kong here, so Central to Central is refused with
		// adhoc_error_75.
		next(1, 1);
		assertEquals(string(R.string.adhoc_error_75), replyAlert());
		// Macau to Shenzhen has no price; the districts picked for Hong Kong go with their lists
		select(R.id.adhocFormSpinnerStateFrom, 1);
		waitFor(() -> rows(R.id.adhocFormSpinnerDistrictFrom).equals("Taipa;Cotai;"));
		selectToCountry(2, "Futian;Luohu;");
		// Loading the new countries' districts dropped both picks, so Next stops at the
		// from-district toast before any request is made.
		form.findViewById(R.id.adhocFormButtonNext).performClick();
		assertEquals(string(R.string.adhoc_error_fromDistrict), ShadowToast.getTextOfLatestToast());
		next(1, 1);
		assertEquals(string(R.string.atf_error_36), replyAlert());
		// Reset reloads both district lists at once, each for its own country
		form.findViewById(R.id.adhocFormButtonReset).performClick();
		waitFor(() -> rows(R.id.adhocFormSpinnerDistrictFrom).equals(HONG_KONG) && rows(R.id.adhocFormSpinnerDistrictTo).equals(HONG_KONG));
		// On the reloaded Hong Kong lists, 2 and 3 are Kowloon Tong and Sha Tin.
		fillAndNext(2, 3);
		Dialog failure = submitAndReport(replyDialog(R.id.confirmDialogButtonSubmit), false);
		assertEquals(string(R.string.atf_failed_dialog_title), text(failure, R.id.successfulDialogTextViewTitle));
		okOpensHome(form, failure);
	}
}
