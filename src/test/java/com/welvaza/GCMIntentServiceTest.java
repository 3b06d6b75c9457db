/*
 * Drives the push flow end to end. Home, opened with the gcm extra, queues a GCMIntentService
 * start that registers and stores the token with the web service on port 80. Pushed broadcasts
 * queue the same service to post notifications. Each test runs the queued start by hand. The
 * server is shared with the base class, so a test that swaps it out must restore it.
 */
package com.welvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.welvaza.home.WelvazaHomeActivity;
import com.welvaza.setting.SettingActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import webservice.WebServiceStub;

/** The push jobs: registration with the GCM stand-in and the web service, and pushed messages. */
public class GCMIntentServiceTest extends WebServiceTestCase {

	private static Application application() {
		return (Application) app();
	}

	/** Runs the GCMIntentService start that the GCM receiver asked for, as Android would. */
	private static void runStartedService() {
		// The start is queued from a background or broadcast path, so the looper runs until one
		// appears.
		waitFor(() -> shadowOf(application()).peekNextStartedService() != null);
		Intent service = shadowOf(application()).getNextStartedService();
		Robolectric.buildIntentService(GCMIntentService.class, service).create().startCommand(0, 1);
	}

	/** Opens Home as login and the splash do, and lets the push registration reach the service. */
	private static WelvazaHomeActivity openHomeAndRegister() {
		// The gcm extra is what makes Home queue registration. Without it no start appears and the
		// wait times out.
		WelvazaHomeActivity home = Robolectric.buildActivity(WelvazaHomeActivity.class,
				new Intent(app(), WelvazaHomeActivity.class).putExtra("gcm", true)).setup().get();
		runStartedService();
		return home;
	}

	/** Delivers a push message as Android does and returns the notifications then showing. */
	private static List<Notification> push(String json) {
		// The action, category and package must match the app's GCM receiver, and the payload goes
		// in the message extra.
		application().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.welvaza")
				.setPackage("com.welvaza").putExtra("message", json));
		runStartedService();
		// This returns every posted notification, not just the new one.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Taps the notification: the intent it starts. */
	private static Intent tap(Notification notification) throws Exception {
		// Sending the PendingIntent records the activity it starts, and getNextStartedActivity
		// takes it from the queue.
		notification.contentIntent.send();
		return shadowOf(application()).getNextStartedActivity();
	}

	/** The user the web-service stand-in stored a device token for, or null. */
	private static String tokenUser(String token) throws IOException {
		return WebServiceStub.start(80).deviceTokenUser(token);
	}

	private static int visibility(Dialog dialog, int id) {
		return dialog.findViewById(id).getVisibility();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void homeRegistersTokenForUserAndLogoutRemovesIt() throws IOException {
		logInCorporate();
		WelvazaHomeActivity home = openHomeAndRegister();
		String token = GCMRegistrar.getRegistrationId(app());
		// The token is stored against the logged-in user id, kept as text.
		assertEquals("1", tokenUser(token));

		home.findViewById(R.id.homeLinearLayoutSetting).performClick();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		settings.findViewById(R.id.settingButtonLogout).performClick();
		// Logout also queues a service start, which must run before the token row is gone.
		runStartedService();
		assertNull(tokenUser(token));
	}

	@Test
	public void failedTokenStoreIsRetriedThreeTimesThenAtTheNextStartWithTheSameId() throws IOException {
		logIn("999999", "nobody@example.com", "Nobody", "1", "Mr.");
		openHomeAndRegister();
		// Four replies were logged: the first attempt plus three retries.
		assertEquals(4, ShadowLog.getLogsForTag("response String: ").size());
		String token = GCMRegistrar.getRegistrationId(app());
		assertNull(tokenUser(token));

		// A known user on the same device: the next Home start reuses the saved registration id,
		// and the store now succeeds.
		logInCorporate();
		Robolectric.buildActivity(WelvazaHomeActivity.class, new Intent(app(), WelvazaHomeActivity.class).putExtra("gcm", true)).setup();
		waitFor(() -> {
			try {
				return "1".equals(tokenUser(token));
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(token, GCMRegistrar.getRegistrationId(app()));
	}

	@Test
	public void serviceThatGivesNoReplyIsRetriedThreeTimes() throws IOException {
		logInCorporate();
		// Frees port 80 for a server that always answers 503. The finally block restarts the
		// normal one for later tests.
		WebServiceStub.start(80).stop();
		AtomicInteger posts = new AtomicInteger();
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		down.createContext("/", exchange -> {
			posts.incrementAndGet();
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		down.start();
		try {
			openHomeAndRegister();
			// One try plus three retries.
			assertEquals(4, posts.get());
		} finally {
			down.stop(0);
			WebServiceStub.start(80);
		}
	}

	@Test
	public void pushedMessageNotifiesAndOpensHomeWithItsDialog() throws Exception {
		logInMember();
		// "to" is empty and "model" is absent, so the dialog hides those rows.
		List<Notification> shown = push("{\"service_id\":1,\"service_type\":true,\"service_message\":{\"order_no\":\"A100\","
				+ "\"from\":\"Airport\",\"to\":\"\",\"date_time\":\"2024-05-01 10:00\",\"driver_name\":\"Chan Tai Man\","
				+ "\"contact\":\"91234567\",\"license_number\":\"AB1234\"}}");
		assertEquals(1, shown.size());
		assertEquals("Chan Tai Man", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		ActivityController<WelvazaHomeActivity> home = Robolectric.buildActivity(WelvazaHomeActivity.class, tap(shown.get(0))).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// service_type true means the booking was accepted, so the reject section stays hidden.
		assertEquals(View.GONE, visibility(dialog, R.id.rejectLayout));
		assertEquals(string(R.string.notification_tv_pickup_point), text(dialog, R.id.fromHeaderTV));
		assertEquals("A100", text(dialog, R.id.notificationTVOrderNumber));
		assertEquals("Airport", text(dialog, R.id.notificationTVFrom));
		assertEquals("Chan Tai Man", text(dialog, R.id.notificationTVDriverName));
		assertEquals("AB1234", text(dialog, R.id.notificationTVLicenseNumber));
		assertEquals(View.VISIBLE, visibility(dialog, R.id.notificationLayoutContact));
		assertEquals(View.VISIBLE, visibility(dialog, R.id.notificationLayoutDateTime));
		assertEquals(View.GONE, visibility(dialog, R.id.notificationLayoutTo));
		assertEquals(View.GONE, visibility(dialog, R.id.notificationLayoutModels));

		// a rejection arrives while Home is open: its dialog replaces the first one
		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The cancelAll just before makes shown.get(0) this rejection.
		shown = push("{\"service_id\":2,\"service_type\":false,\"service_message\":{\"order_no\":\"A101\",\"driver_name\":\"Lee\"}}");
		// newIntent goes to the running Home instead of creating another.
		home.newIntent(tap(shown.get(0)));
		Dialog reject = ShadowDialog.getLatestDialog();
		assertFalse(dialog.isShowing());
		assertTrue(reject.isShowing());
		assertEquals(View.VISIBLE, visibility(reject, R.id.rejectLayout));
		assertEquals(View.GONE, visibility(reject, R.id.layoutheader));
		assertTrue(text(reject, R.id.rejectTV).endsWith("A101"));
		assertEquals(View.GONE, visibility(reject, R.id.notificationLayoutFrom));
	}

	@Test
	public void messageThatIsNotJsonPostsNothing() {
		logInMember();
		// Text that is not JSON fails to parse, so no notification is posted.
		assertTrue(push("driver on the way").isEmpty());
	}
}
