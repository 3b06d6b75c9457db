/*
 * Drives ResetPasswordActivity through its three password fields and submit button under
 * Robolectric, with requests answered over HTTP on localhost. Tests that need a working account
 * first create one through the register endpoint and record its session with logIn. submit fills
 * every field and clicks, and replies that arrive later are awaited with waitFor before the
 * resulting dialog is read. The cases cover a successful change followed by a login with the new
 * password, the field checks that stop before any request, and the messages shown for failure
 * codes and when offline.
 */
package com.welvaza.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.welvaza.R;
import com.welvaza.WebServiceTestCase;
import com.welvaza.home.WelvazaHomeActivity;
import com.welvaza.login.LoginActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Reset password for a freshly registered user (the demo users' passwords stay as they are). */
public class ResetPasswordActivityTest extends WebServiceTestCase {

	/**
	 * JUnit builds a new test object for each test method, so each test gets its own activity with
	 * empty fields. The activity is built during field initialisation, before the logIn call in
	 * the test body.
	 */
	private final ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();

	/** Registers a new user with the stand-in over HTTP, stores its session and returns its email. */
	private static String registerAndLogIn(String password) throws IOException {
		// The nanoTime value gives each run a new email and mobile number. For example, n =
		// 123456789012 gives n % 10000000 = 6789012 and the mobile "96789012"; n = 5 gives
		// "90000005".
		long n = System.nanoTime();
		String email = "reset" + n + "@example.com";
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost/webservice/register").openConnection();
		// With output enabled, writing the body makes HttpURLConnection send a POST.
		connection.setDoOutput(true);
		// The form body is encoded by hand: + decodes to a space and %2B to a plus, so the server
		// sees "Reset User" and "+852". Email and password go in unencoded, so they must not
		// contain &, =, + or %.
		connection.getOutputStream().write(("user_initial=Mr.&user_name=Reset+User&user_email=" + email + "&user_password=" + password
				+ "&user_country_code=%2B852&user_mobile=9" + String.format("%07d", n % 10000000)).getBytes(StandardCharsets.UTF_8));
		// Reading the reply sends the request. An HTTP error status throws IOException here.
		try (InputStream in = connection.getInputStream()) {
			// Expects response.user.user_id. A reply without that path throws and fails the test.
			String userId = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
					.getAsJsonObject("response").getAsJsonObject("user").get("user_id").getAsString();
			// The session stores the id the server just assigned, so the reset is requested for
			// this account.
			logIn(userId, email, "Reset User", "2", "Mr.");
		}
		return email;
	}

	private EditText field(int id) {
		return (EditText) reset.findViewById(id);
	}

	/**
	 * Every call overwrites all three fields, so consecutive submits in one test do not depend on
	 * earlier text.
	 */
	private void submit(String oldPwd, String newPwd, String confirm) {
		field(R.id.resetPasswordEditTextOldPwd).setText(oldPwd);
		field(R.id.resetPasswordEditTextNewPwd).setText(newPwd);
		field(R.id.resetPasswordEditTextConfirmNewPwd).setText(confirm);
		reset.findViewById(R.id.resetPasswordButtonSubmit).performClick();
	}

	@Test
	public void rightOldPasswordChangesItAndTheNewOneLogsIn() throws IOException {
		String email = registerAndLogIn("before1");
		// The new and confirm fields match, so the field checks pass and a request is sent.
		submit("before1", "after1", "after1");
		// The reply arrives later, so the test waits until the latest dialog contains the success
		// text view.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.successfulDialogTextViewFirst) != null);
		Dialog success = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.resetpwd_success_dialog_msg), ((TextView) success.findViewById(R.id.successfulDialogTextViewFirst)).getText().toString());
		assertEquals("", field(R.id.resetPasswordEditTextOldPwd).getText().toString());

		// A separate login with the new password that reaches the home screen shows the server
		// accepted the change.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.loginEditTextEmail)).setText(email);
		((EditText) login.findViewById(R.id.loginEditTextPassword)).setText("after1");
		login.findViewById(R.id.loginButtonLogin).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(WelvazaHomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fieldRulesStopAtTheFirstFaultAndSendNothing() {
		logIn("999999", "nobody@example.com", "Nobody", "2", "Mr.");
		// Each submit fixes the previous fault and introduces the next one, so the errors show the
		// checks run in this order: old password, new password, confirmation present, then
		// confirmation matching.
		submit("", "new1", "new1");
		assertEquals(string(R.string.resetpwd_dialog_validate_oldpwd), String.valueOf(field(R.id.resetPasswordEditTextOldPwd).getError()));
		// A new password of only a space is rejected like an empty one.
		submit("old1", " ", "new1");
		assertEquals(string(R.string.resetpwd_dialog_validate_newpwd), String.valueOf(field(R.id.resetPasswordEditTextNewPwd).getError()));
		submit("old1", "new1", "");
		assertEquals(string(R.string.resetpwd_dialog_validate_confirmoldpwd), String.valueOf(field(R.id.resetPasswordEditTextConfirmNewPwd).getError()));
		submit("old1", "new1", "new2");
		assertEquals(string(R.string.resetpwd_dialog_validate_oldpwdequal), String.valueOf(field(R.id.resetPasswordEditTextConfirmNewPwd).getError()));
		assertTrue(field(R.id.resetPasswordEditTextConfirmNewPwd).hasFocus());
		// Running all pending main-looper work before asserting that no dialog appeared shows
		// nothing was sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedChangeShowsTheMessageForTheCode() throws IOException {
		registerAndLogIn("right1");
		// A correct user id with the wrong old password should give the message for code 48.
		submit("wrong1", "new1", "new1");
		waitFor(() -> string(R.string.resetpwd_dialog_error_48).equals(latestAlertMessage()));
		// An id that no registered user has should give the message for code 47.
		logIn("999999", "nobody@example.com", "Nobody", "2", "Mr.");
		submit("right1", "new1", "new1");
		waitFor(() -> string(R.string.resetpwd_dialog_error_47).equals(latestAlertMessage()));
		goOffline();
		submit("right1", "new1", "new1");
		// Checked without waitFor, because the offline message is expected at once, before any
		// request.
		assertEquals(string(R.string.no_internet_connection), latestAlertMessage());
	}
}
