/*
 * Checks the booking records screen against bookings written straight to the local web service
 * over HTTP. newUser registers a user with a unique email and mobile and stores its session, so
 * the history starts empty; airport, hourly and adhoc each post one booking for that user. The
 * screen goes from chooser to list to detail: choose picks a service and waits for rows,
 * scrollToEnd drives paging until the footer goes, and openDetail taps a row's arrow. back walks
 * the same steps in reverse until the activity finishes.
 */
package com.welvaza.bookingrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.welvaza.R;
import com.welvaza.WebServiceTestCase;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Booking records of a fresh user whose bookings are made over HTTP with the stand-in. */
public class BookingRecordActivityTest extends WebServiceTestCase {

	/**
	 * Set by launch. Tests call launch again after changing the session or locale so the screen
	 * reads the new values.
	 */
	private BookingRecordActivity activity;
	private ListView list;

	private static String post(String segment, String... pairs) throws IOException {
		// lang_id=1 goes with every request. The pairs are read as name and value in turn, so they
		// must come in an even count; each value is URL-encoded.
		StringBuilder form = new StringBuilder("lang_id=1");
		for (int i = 0; i < pairs.length; i += 2) {
			form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost/webservice/" + segment).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Registers a fresh user (type 2, no discount), stores its session and returns its id. */
	private static String newUser() throws IOException {
		// nanoTime keeps the email and mobile distinct between runs. The mobile is 8 followed by n
		// % 10000000 padded to seven digits, so an n ending in 0012345 gives 80012345.
		long n = System.nanoTime();
		String reply = post("register", "user_initial", "Mr.", "user_name", "Rec User", "user_email", "rec" + n + "@example.com",
				"user_password", "pw1", "user_country_code", "+852", "user_mobile", "8" + String.format("%07d", n % 10000000));
		// The new id is read from response.user.user_id in the reply JSON.
		String id = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("response").getAsJsonObject("user").get("user_id").getAsString();
		logIn(id, "rec" + n + "@example.com", "Rec User", "2", "Mr.");
		return id;
	}

	private static void airport(String user, String eta) throws IOException {
		post("booking", "booking_userID", user, "booking_countryID", "1", "booking_districtID", "2", "booking_eta", eta, "booking_type", "2",
				"booking_model", "Sedan", "booking_initials", "Mrs.", "booking_passenger_name", "Ann Lee", "booking_location", "Terminal 1",
				"booking_contact_no", "91112222", "booking_email", "ann@example.com", "booking_no_of_passenger", "2", "booking_no_of_luggage", "3");
	}

	private static void hourly(String user) throws IOException {
		post("hourlyOnHireService", "hourlyonhire_userID", user, "hourlyonhire_noofhours", "4", "hourlyonhire_pickupdatetime", "01-09-2030 09:30",
				"hourlyonhire_model", "Van", "hourlyonhire_initials", "Mr.", "hourlyonhire_passengername", "Bo Chan", "hourlyonhire_pickuppoint", "IFC",
				"hourlyonhire_contactno", "92223333", "hourlyonhire_email", "bo@example.com", "hourlyonhire_noofpassengers", "1", "hourlyonhire_noofluggages", "0");
	}

	private static void adhoc(String user) throws IOException {
		post("adhocPointToPointService", "adhocptop_userID", user, "adhocptop_fromcountryID", "1", "adhocptop_fromdistrictID", "1",
				"adhocptop_tocountryID", "2", "adhocptop_todistrictID", "4", "adhocptop_pickupdatetime", "02-09-2030 08:00", "adhocptop_model", "Sedan",
				"adhocptop_initials", "Miss", "adhocptop_passengername", "Cy Ho", "adhocptop_fromaddress", "1 Queen's Road", "adhocptop_toaddress",
				"Taipa Ferry", "adhocptop_contactno", "93334444", "adhocptop_noofpassengers", "3", "adhocptop_noofluggages", "1");
	}

	private void launch() {
		activity = Robolectric.buildActivity(BookingRecordActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.bookingRecordListViewRecords);
	}

	/** Picks a service on the chooser and waits for its first page. */
	private void choose(int serviceView) {
		activity.findViewById(serviceView).performClick();
		// The wait requires a row with an arrow on screen, so a list showing only its footer is
		// not taken as loaded.
		waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.rowBookingLinearLayoutArrow) != null);
	}

	/** Scrolls to the footer until paging ends. */
	private void scrollToEnd() {
		// Each check scrolls to the last item, the footer, which asks for the next page. Paging
		// has ended once the list drops its footer.
		waitFor(() -> {
			list.setSelection(list.getCount() - 1);
			return list.getFooterViewsCount() == 0;
		});
	}

	/** Taps the arrow of the row on screen at that index and waits for the detail. */
	private void openDetail(int child) {
		list.getChildAt(child).findViewById(R.id.rowBookingLinearLayoutArrow).performClick();
		waitFor(() -> text(R.id.bookingRecordTextViewPassengerName).length() > 0);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return activity.findViewById(id).isShown();
	}

	private void back() {
		activity.findViewById(R.id.bookingRecordImageViewBack).performClick();
	}

	@Test
	public void airportRecordsPageByEtaAndBackWalksDetailListChooserOut() throws IOException {
		String user = newUser();
		// Six bookings, dated 16 down to 11 August, are posted newest first. The list orders them
		// by ETA with 11 August on top, five rows to a page.
		for (int day = 16; day >= 11; day--) {
			airport(user, day + "-08-2030 10:00");
		}
		launch();
		choose(R.id.bookingRecordTextViewAirportTransfer);
		assertEquals(6, list.getCount()); // 5 rows and the footer
		assertEquals(1, list.getFooterViewsCount());
		assertEquals("11-08-2030 10:00", ((TextView) list.getChildAt(0).findViewById(R.id.rowBookingTextViewDate)).getText().toString());
		scrollToEnd();
		// After paging ends, the sixth booking row takes the footer's place, so the count is still
		// 6.
		assertEquals(6, list.getCount());

		list.setSelection(0);
		// setSelection scrolls asynchronously, so the wait makes sure child 0 is the first booking
		// before its arrow is tapped.
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		openDetail(0);
		assertEquals("Passenger Name: Mrs. Ann Lee", text(R.id.bookingRecordTextViewPassengerName));
		assertEquals("Pick-up Time : 11-08-2030 10:00", text(R.id.bookingRecordTextViewPickupDate));
		assertEquals("District : Kowloon Tong", text(R.id.bookingRecordTextViewDistrict));
		assertEquals("Total Amount : HK$ 500", text(R.id.bookingRecordTextViewTotalAmount));
		// The airport detail hides the reference number and the extra rows, and the list is hidden
		// while a detail shows.
		assertFalse(shown(R.id.bookingRecordTextViewReferenceNumber) || shown(R.id.bookingRecordTextView1) || list.isShown());

		// Back goes from detail to list, then from list to the service chooser; only the third
		// press finishes the activity.
		back();
		assertTrue(list.isShown() && !shown(R.id.bookingRecordTextViewPassengerName));
		back();
		assertTrue(shown(R.id.bookingRecordTextViewAirportTransfer) && !list.isShown());
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void detailIsLaidOutPerServiceAndHourlyShowsOnlyAPositiveDiscount() throws IOException {
		String user = newUser();
		hourly(user);
		adhoc(user);
		launch();
		choose(R.id.bookingRecordTextViewAdhocPoint);
		openDetail(0);
		// An ad hoc detail shows a reference of P plus six digits. It reuses the district, email
		// and luggage views for From, To and Destination.
		assertTrue(text(R.id.bookingRecordTextViewReferenceNumber).matches("Reference No\\. : P\\d{6}\n"));
		assertEquals("Passenger Name: Miss Cy Ho", text(R.id.bookingRecordTextViewPassengerName));
		assertEquals("From: Hong Kong", text(R.id.bookingRecordTextViewDistrict));
		assertEquals("To: Macau", text(R.id.bookingRecordTextViewEmail));
		assertEquals("Destination : Taipa Ferry", text(R.id.bookingRecordTextViewNoLuggage));
		assertEquals("No. of Passengers : 3", text(R.id.bookingRecordTextView1));
		assertEquals("No. of Luggage : 1", text(R.id.bookingRecordTextView2));
		assertEquals("Total Amount : HK$ 1200", text(R.id.bookingRecordTextView3));
		assertTrue(shown(R.id.bookingRecordTextViewReferenceNumber) && shown(R.id.bookingRecordTextView3));

		back();
		back();
		choose(R.id.bookingRecordTextViewHourlyOnHire);
		scrollToEnd();
		// Only the one hourly booking is listed, and a count of 1 also shows no footer remains.
		assertEquals(1, list.getCount()); // the ad hoc row is not carried over
		openDetail(0);
		assertEquals("Pick-up Point : IFC", text(R.id.bookingRecordTextViewDistrict));
		assertEquals("Total Amount : HK$ 1200", text(R.id.bookingRecordTextViewTotalAmount));
		// This user gets no discount, so the discount row stays hidden.
		assertFalse(shown(R.id.bookingRecordTextViewReferenceNumber) || shown(R.id.bookingRecordTextView1) || shown(R.id.bookingRecordTextView3));

		// the corporate demo user has a 10% discount: its newest hourly booking is the last row;
		// under Chinese the title follows the name
		logInCorporate();
		preferences().edit().putString(string(R.string.pref_locale), "zh").commit();
		// Posted for user 1, the corporate demo id, this joins that user's earlier hourly bookings
		// and, as the newest, is the last row on screen after paging.
		hourly("1");
		launch();
		choose(R.id.bookingRecordTextViewHourlyOnHire);
		scrollToEnd();
		openDetail(list.getChildCount() - 1);
		assertEquals("Passenger Name: Bo Chan Mr.", text(R.id.bookingRecordTextViewPassengerName));
		assertEquals("Discount : 10 %", text(R.id.bookingRecordTextView1));
		// 1200 less 10% is 1080, and the discount row now shows.
		assertEquals("Total Amount : HK$ 1080", text(R.id.bookingRecordTextViewTotalAmount));
	}

	@Test
	public void noBookingsAndBadRequestsShowTheirMessages() throws IOException {
		newUser();
		launch();
		// This new user has no hourly bookings, and the screen shows the bookingrecord_error_38
		// message.
		activity.findViewById(R.id.bookingRecordTextViewHourlyOnHire).performClick();
		waitFor(() -> string(R.string.bookingrecord_error_38).equals(latestAlertMessage()));
		// The service holds no booking with id 0, and the screen shows the bookingrecord_error_42
		// message.
		activity.getBookingDetail("0"); // as a row's arrow does, for a booking the stand-in does not hold (44)
		waitFor(() -> string(R.string.bookingrecord_error_42).equals(latestAlertMessage()));

		// With an empty user id in the session, the list request fails with that same message.
		logIn("", "", "", "", ""); // no user id (42)
		launch();
		activity.findViewById(R.id.bookingRecordTextViewAirportTransfer).performClick();
		waitFor(() -> string(R.string.bookingrecord_error_42).equals(latestAlertMessage()));
	}
}
