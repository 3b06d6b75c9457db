/*
 * Checks the home screen's welcome line, which screen each tile and drawer row starts, and the
 * tiles' access rules. setClock swaps the default time zone to move the local wall clock, which
 * the ad hoc tile reads, and the @After method restores the saved zone for later tests. click
 * reports the class of the activity a view started, or null when the click started none.
 */
package com.welvaza.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.welvaza.R;
import com.welvaza.WebServiceTestCase;
import com.welvaza.about.AboutUsActivity;
import com.welvaza.adhoc.AdHocPointListActivity;
import com.welvaza.airporttranfer.AirportTransferListActivity;
import com.welvaza.bookingrecord.BookingRecordActivity;
import com.welvaza.hourlyonhire.HourlyOnHireListActivity;
import com.welvaza.promotion.PromotionListActivity;
import com.welvaza.setting.SettingActivity;
import com.welvaza.utility.SlidingDrawer;
import com.welvaza.utility.WelvazaSingleton;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The home job: welcome line, tiles and drawer rows, and the tiles' access rules. */
public class WelvazaHomeActivityTest extends WebServiceTestCase {

	/**
	 * Captured when the test instance is created, before any test changes the zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Makes the local wall clock, which the ad hoc rule reads (Calendar, new Date()), show the given time now. */
	private static void setClock(int hour, int minute, int second) {
		long day = 24 * 3600 * 1000L;
		// The offset, between 0 and one day, takes the current UTC time of day to the wanted wall
		// time; for 12:00:00 while UTC reads 05:00 it is +7 hours. An offset over half a day is
		// made negative to keep the zone within about ±12 hours, so +20 hours becomes -4.
		long offset = Math.floorMod((hour * 3600 + minute * 60 + second) * 1000L - System.currentTimeMillis(), day);
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
	}

	private static WelvazaHomeActivity openHome() {
		return Robolectric.buildActivity(WelvazaHomeActivity.class).setup().get();
	}

	/** Clicks the view; returns the screen then started, or null when none was. */
	private static String click(WelvazaHomeActivity home, int id) {
		home.findViewById(id).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static String welcome(WelvazaHomeActivity home) {
		return ((TextView) home.findViewById(R.id.homeTextViewWelcomeUser)).getText().toString();
	}

	@Test
	public void welcomesUserAndOpensEachScreen() {
		logInCorporate();
		setClock(12, 0, 0);
		WelvazaHomeActivity home = openHome();
		assertEquals("Welcome Mr. Demo Corporate", welcome(home));
		assertEquals(AirportTransferListActivity.class.getName(), click(home, R.id.homeLinearLayoutAirportTransfer));
		assertEquals(HourlyOnHireListActivity.class.getName(), click(home, R.id.homeLinearLayoutHourly));
		assertEquals(AdHocPointListActivity.class.getName(), click(home, R.id.homeLinearLayoutAdHoc));
		assertEquals(PromotionListActivity.class.getName(), click(home, R.id.homeLinearLayoutPromotion));
		((SlidingDrawer) home.findViewById(R.id.drawer)).open();
		assertEquals(BookingRecordActivity.class.getName(), click(home, R.id.homeLinearLayoutBooking));
		assertEquals(AboutUsActivity.class.getName(), click(home, R.id.homeLinearLayoutAboutus));
		assertFalse(home.isFinishing());
		assertEquals(SettingActivity.class.getName(), click(home, R.id.homeLinearLayoutSetting));
		// Of the screens opened here, only Setting also finishes home.
		assertTrue(home.isFinishing());
	}

	@Test
	public void chineseWelcomePutsTitleAfterName() {
		logInMember();
		((WelvazaSingleton) app()).changeLang("zh");
		assertEquals("歡迎 Demo Member 小姐", welcome(openHome()));
	}

	@Test
	public void airportTileRefusesMemberType() {
		logInMember();
		// The member type cannot open airport transfer, so the tile starts nothing and shows an
		// alert.
		assertNull(click(openHome(), R.id.homeLinearLayoutAirportTransfer));
		assertEquals(string(R.string.home_msg_type_b), latestAlertMessage());
	}

	@Test
	public void adHocTileOpensOnlyFrom0700To2359() {
		logInMember();
		WelvazaHomeActivity home = openHome();
		// Each time is 30 seconds into its minute, so the minute holds through the click. 06:59
		// and 00:00 are refused, while 07:00 and 23:59 open.
		int[][] times = { { 6, 59, 30 }, { 7, 0, 30 }, { 23, 59, 30 }, { 0, 0, 30 } };
		boolean[] opens = { false, true, true, false };
		for (int i = 0; i < times.length; i++) {
			setClock(times[i][0], times[i][1], times[i][2]);
			String next = click(home, R.id.homeLinearLayoutAdHoc);
			assertEquals("at " + times[i][0] + ":" + times[i][1], opens[i] ? AdHocPointListActivity.class.getName() : null, next);
		}
		// Only the latest alert is checked, which is the one from the 00:00 click.
		assertEquals(string(R.string.home_adhoc_access_time_error), latestAlertMessage());
	}
}
