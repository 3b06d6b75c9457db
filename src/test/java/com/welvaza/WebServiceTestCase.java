package com.welvaza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import webservice.WebServiceStub;

/**
 * Base of the job tests: the web-service stand-in listens on 127.0.0.1:80, where stubs/hosts
 * points the app's service and image hosts, and the app's requests run against it for real.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WebServiceTestCase {

	/**
	 * Runs once per test class. Binding port 80 needs a process allowed to use it.
	 */
	@BeforeClass
	public static void startWebService() throws IOException {
		WebServiceStub.start(80);
	}

	/** Runs the main looper until the condition holds: the replies come from background threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// A 20 s limit, polling every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// The condition is checked before each idle, so a condition that already holds returns
			// at once.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			// Idling runs the main-thread work that the background replies posted.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static String string(int id) {
		return app().getString(id);
	}

	/** The preferences file every screen opens: named after app_name. */
	protected static SharedPreferences preferences() {
		// Must use the same name the app uses, or the screens read another file.
		return app().getSharedPreferences(string(R.string.app_name), Context.MODE_PRIVATE);
	}

	/** Saves the session that LoginActivity saves for a stand-in user (see stubs/server/webservice/data.json). */
	protected static void logIn(String userId, String email, String name, String type, String initial) {
		// The keys must match LoginActivity's. commit writes synchronously, so the next screen
		// built reads the session.
		preferences().edit().putString("userId", userId).putString("userEmail", email).putString("userName", name)
				.putString("userType", type).putString("userInitial", initial).putBoolean("loggedIn", true).commit();
	}

	/** The stand-in's demo user of type 1 (airport transfer allowed, 10% discount, a card on file). */
	protected static void logInCorporate() {
		logIn("1", "corporate@example.com", "Demo Corporate", "1", "Mr.");
	}

	/** The stand-in's demo user of type 2 (no airport transfer, no discount). */
	protected static void logInMember() {
		logIn("2", "member@example.com", "Demo Member", "2", "Miss");
	}

	/** The message of the latest alert shown (ExceptionHandler and the screens' own alerts), or null. */
	protected static String latestAlertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An alert with no message gives the string "null", not null.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Takes the device offline: no active network. */
	protected static void goOffline() {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, NetworkConnectionHandler.isOnline returns false.
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	/** Posts a payment page's report through the `android` interface registered with its WebView, as the page calls it. */
	protected static void reportFromPaymentPage(WebView page, String json) throws Exception {
		Object android = shadowOf(page).getJavascriptInterface("android");
		// The interface object's class is known only at run time. setAccessible lets a method of a
		// non-public class be called.
		Method log = android.getClass().getDeclaredMethod("log", String.class);
		log.setAccessible(true);
		log.invoke(android, json);
	}
}
