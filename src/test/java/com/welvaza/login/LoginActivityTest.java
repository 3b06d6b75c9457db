/*
 * Exercises the login screen. logInWith types both fields and taps Login, and the tests read the
 * result from the saved preferences, field errors, alerts or the next started activity. A
 * successful login must open home, finish the login screen and store the id, name, type, initial
 * and a logged-in flag. Blank fields and offline mode must stop before any dialog or screen
 * appears, and each refused account maps to its own message string. The forgot-password dialog is
 * checked with a malformed address and then a known one.
 */
package com.welvaza.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welvaza.R;
import com.welvaza.WebServiceTestCase;
import com.welvaza.home.WelvazaHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Login and the forgot-password dialog against the stand-in. */
public class LoginActivityTest extends WebServiceTestCase {

	/**
	 * JUnit creates a new instance for each test method, so every test gets its own freshly set-up
	 * login screen with empty fields and no queued intents.
	 */
	private final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

	private void logInWith(String email, String password) {
		((EditText) login.findViewById(R.id.loginEditTextEmail)).setText(email);
		((EditText) login.findViewById(R.id.loginEditTextPassword)).setText(password);
		login.findViewById(R.id.loginButtonLogin).performClick();
	}

	/** Waits for the reply's alert (the progress dialog is an AlertDialog too) and gives its message. */
	static String replyAlert() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		String message = latestAlertMessage();
		// The message is read before the dialog is dismissed, which clears the screen for the next
		// attempt in the same test.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return message;
	}

	@Test
	public void registeredUserOpensHomeWithSessionSaved() {
		logInWith("member@example.com", "member1");
		// Home is started only after the reply arrives, so the test waits on peek. Peek leaves the
		// intent queued for getNextStartedActivity on the next line.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(WelvazaHomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("2", preferences().getString("userId", null));
		assertEquals("Demo Member", preferences().getString("userName", null));
		assertEquals("2", preferences().getString("userType", null));
		assertEquals("Miss", preferences().getString("userInitial", null));
		assertTrue(preferences().getBoolean("loggedIn", false));
	}

	@Test
	public void emptyFieldShowsItsErrorAndSendsNothing() {
		// Each missing field is checked on its own: first an empty email with a valid password,
		// then a password of a single space, which must count as blank.
		logInWith("", "member1");
		assertEquals(string(R.string.login_validation_useremail), String.valueOf(((EditText) login.findViewById(R.id.loginEditTextEmail)).getError()));
		logInWith("member@example.com", " ");
		assertEquals(string(R.string.login_validation_password), String.valueOf(((EditText) login.findViewById(R.id.loginEditTextPassword)).getError()));
		// Idles the main looper so that any dialog or activity start queued by the clicks would be
		// seen by the two null checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void failedLoginShowsTheMessageForTheCode() {
		// Three accounts, three refusals: a wrong password, an unknown address and a suspended
		// account each map to a different message string, and none of them starts another screen.
		logInWith("member@example.com", "wrong");
		assertEquals(string(R.string.login_error_5), replyAlert());
		logInWith("nobody-login@example.com", "member1");
		assertEquals(string(R.string.login_error_3), replyAlert());
		logInWith("suspended@example.com", "suspended1");
		assertEquals(string(R.string.login_error_8), replyAlert());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void offlineShowsNoInternetMessage() {
		goOffline();
		logInWith("member@example.com", "member1");
		// The alert is read without any wait, so the no-internet message must already be showing
		// when the click returns.
		assertEquals(string(R.string.no_internet_connection), latestAlertMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordChecksTheAddressAndConfirmsAKnownOne() {
		login.findViewById(R.id.loginTextViewForgetPassword).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText email = (EditText) dialog.findViewById(R.id.forgetPwdEditTextEmail);
		// An address with no dot in its domain fails the dialog's own check. The error lands on
		// the field, and the same dialog stays the latest, so no other dialog was opened.
		email.setText("member@example");
		dialog.findViewById(R.id.forgetPwdButtonSubmit).performClick();
		assertEquals(string(R.string.atf_validate_email), String.valueOf(email.getError()));
		assertTrue(ShadowDialog.getLatestDialog() == dialog);

		email.setText("member@example.com");
		dialog.findViewById(R.id.forgetPwdButtonSubmit).performClick();
		// The wait ends once the latest dialog holds the success text view; by then the
		// forgot-password dialog must be closed.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.successfulDialogTextViewFirst) != null);
		Dialog success = ShadowDialog.getLatestDialog();
		assertTrue(success.isShowing() && !dialog.isShowing());
		assertEquals(string(R.string.forgetpwd_success_dialog_message), ((TextView) success.findViewById(R.id.successfulDialogTextViewFirst)).getText().toString());
	}
}
