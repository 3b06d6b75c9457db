/*
 * Covers registration end to end. fillForm fills the form and ticks the terms box, and Next then
 * checks the fields one by one and the email with the service before showing a confirm dialog.
 * Submitting opens a payment page in a web view, and that page's report finishes the sign-up,
 * stores the session and leads home. Other tests cover the order of the field rules, a taken
 * email, the two clickable words in the terms line, and Reset.
 */
package com.welvaza.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.welvaza.R;
import com.welvaza.WebServiceTestCase;
import com.welvaza.airporttranfer.AirportTransferDialogForPaymentRegistration;
import com.welvaza.home.WelvazaHomeActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Registration: form rules, email check, confirm, register, the payment page's report, the terms pages. */
public class RegistrationActivityTest extends WebServiceTestCase {

	/**
	 * JUnit makes a new instance for each test, so every test starts from its own freshly built
	 * registration screen.
	 */
	private final RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();

	private EditText field(int id) {
		return (EditText) registration.findViewById(id);
	}

	private void fillForm(String email, String mobile) {
		field(R.id.registrationEditTextUserName).setText("Reg User");
		field(R.id.registrationEditTextUserEmail).setText(email);
		field(R.id.registrationEditTextMobile).setText(mobile);
		field(R.id.registrationEditTextUserPassword).setText("secret1");
		field(R.id.registrationEditTextUserConfirmPassword).setText("secret1");
		field(R.id.registrationEditTextCardType).setText("Visa");
		// Only nine card digits are typed; the confirm dialog shows them masked, as the first test
		// checks.
		field(R.id.registrationEditTextCardNumber).setText("411111111");
		// The checkbox is ticked by a click. The reset test reads its state through the view's
		// tag, which Reset sets back to "inactive".
		registration.findViewById(R.id.registrationCheckBox).performClick();
	}

	/** Clicks Next and gives the error then shown on the field. */
	private String errorOnNext(int id) {
		// Clearing the error first stops a stale error from an earlier Next from passing the
		// check. String.valueOf turns an unmarked field into "null", which fails the comparison.
		field(id).setError(null);
		registration.findViewById(R.id.registrationButtonNext).performClick();
		return String.valueOf(field(id).getError());
	}

	private static Dialog waitForDialogWith(int viewId) {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(viewId) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void registersPaysAndOpensHome() throws Exception {
		long unique = System.nanoTime() % 10000000;
		String email = "reg" + unique + "@example.com";
		fillForm(email, "9" + String.format("%07d", unique));
		registration.findViewById(R.id.registrationButtonNext).performClick();

		Dialog confirm = waitForDialogWith(R.id.confirmDialogButtonSubmit);
		assertEquals("Name : Mr. Reg User", text(confirm, R.id.confirmDialogTextViewOne));
		// The nine card digits are grouped in fours and padded to sixteen with X, so 411111111 is
		// shown as 4111 1111 1XXX XXXX.
		assertEquals("Card Number : 4111 1111 1XXX XXXX", text(confirm, R.id.confirmDialogTextViewFive));
		confirm.findViewById(R.id.confirmDialogButtonSubmit).performClick();

		// Submitting replaces the confirm dialog with the payment dialog, whose web view loads the
		// token page.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AirportTransferDialogForPaymentRegistration);
		assertFalse(confirm.isShowing());
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://parklanelimousine.com/payment/registerToken?"));
		// The new user's id is everything after user_id= (8 is the length of that key), so this
		// assumes user_id is the last parameter in the URL.
		String userId = url.substring(url.indexOf("user_id=") + 8);

		// the payment page's report, as the page calls it
		reportFromPaymentPage(page, "{\"transaction_id\":\"T1\",\"user\":{\"user_email\":\"" + email + "\",\"user_id\":\"" + userId
				+ "\",\"user_type\":\"2\",\"user_name\":\"Reg User\",\"user_initial\":\"Mr.\"}}");

		// The report repeats the email and id. The success dialog is awaited before the
		// preferences are read, and the checks below expect the report's user to be stored by
		// then.
		Dialog success = waitForDialogWith(R.id.successfulDialogButtonOk);
		assertEquals(string(R.string.registration_success_dialog_title), text(success, R.id.successfulDialogTextViewTitle));
		assertEquals(userId, preferences().getString("userId", null));
		assertEquals(email, preferences().getString("userEmail", null));
		assertEquals("Reg User", preferences().getString("userName", null));
		assertTrue(preferences().getBoolean("loggedIn", false));
		success.findViewById(R.id.successfulDialogButtonOk).performClick();
		// Pressing OK must start home and finish the registration screen.
		Intent next = shadowOf(registration).getNextStartedActivity();
		assertEquals(WelvazaHomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(registration.isFinishing());
	}

	@Test
	public void fieldRulesRunInOrderBeforeAnythingIsSent() {
		// On an empty form the first rule to fail is the name. Each later step fixes one field and
		// expects the next rule, so this test pins down the order of the checks.
		assertEquals(string(R.string.registration_validate_userName), errorOnNext(R.id.registrationEditTextUserName));
		field(R.id.registrationEditTextUserName).setText("Reg User");
		field(R.id.registrationEditTextUserEmail).setText("reg@example");
		assertEquals(string(R.string.registration_validate_userEmail), errorOnNext(R.id.registrationEditTextUserEmail));
		field(R.id.registrationEditTextUserEmail).setText("reg-rules@example.com");
		// The code field is emptied explicitly so that its own rule is reached whatever it held
		// before.
		field(R.id.registrationEditTextMobileCode).setText("");
		assertEquals(string(R.string.registration_validate_userMobileCode), errorOnNext(R.id.registrationEditTextMobileCode));
		field(R.id.registrationEditTextMobileCode).setText("65");
		// Typing 65 reads back as +65, so the field adds the plus sign itself.
		assertEquals("+65", field(R.id.registrationEditTextMobileCode).getText().toString());
		assertEquals(string(R.string.registration_validate_userMobileNumber), errorOnNext(R.id.registrationEditTextMobile));
		// Both numbers get the same message: one starts with 7 and the other has only seven
		// digits. The accepted 51234568 below starts with 5 and has eight digits.
		for (String bad : new String[] { "71234567", "9123456" }) {
			field(R.id.registrationEditTextMobile).setText(bad);
			assertEquals(bad, string(R.string.registration_error_invalid_number), errorOnNext(R.id.registrationEditTextMobile));
		}
		field(R.id.registrationEditTextMobile).setText("51234568");
		assertEquals(string(R.string.registration_validate_userPassword), errorOnNext(R.id.registrationEditTextUserPassword));
		field(R.id.registrationEditTextUserPassword).setText("secret1");
		field(R.id.registrationEditTextUserConfirmPassword).setText("secret2");
		// A password mismatch puts its error on the password field, not on the confirm field.
		assertEquals(string(R.string.registration_validate_equal_password), errorOnNext(R.id.registrationEditTextUserPassword));
		field(R.id.registrationEditTextUserConfirmPassword).setText("secret1");
		registration.findViewById(R.id.registrationButtonNext).performClick();
		// With every field valid but the terms unticked, the refusal comes as an alert. The loop
		// then proves that no progress dialog was shown, so nothing was sent.
		assertEquals(string(R.string.registration_validate_terms), latestAlertMessage());
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog);
		}
	}

	@Test
	public void takenEmailShowsItsMessage() {
		fillForm("member@example.com", "98765432");
		registration.findViewById(R.id.registrationButtonNext).performClick();
		waitFor(() -> string(R.string.registration_error_23).equals(latestAlertMessage()));
		// The taken email stops the flow before the confirm dialog, so the latest dialog must not
		// hold a Submit button.
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.confirmDialogButtonSubmit) != null);
	}

	@Test
	public void termsAndPrivacyWordsOpenTheirPages() {
		TextView terms = (TextView) registration.findViewById(R.id.registrationTextViewTermsAndCondition);
		Spanned text = (Spanned) terms.getText();
		// The terms line must hold exactly two clickable spans, and the text of each word is the
		// title expected on its page.
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(2, spans.length);
		for (ClickableSpan span : spans) {
			String word = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
			span.onClick(terms);
			Dialog page = waitForDialogWith(R.id.successfulDialogTextViewSecond);
			assertEquals(word, text(page, R.id.successfulDialogTextViewTitle));
			// The HTML loaded into the page must open with the same word as an h3 heading.
			String html = shadowOf((WebView) page.findViewById(R.id.successfulDialogTextViewSecond)).getLastLoadDataWithBaseURL().data;
			assertTrue(html, html.startsWith("<h3>" + word + "</h3>"));
			// Dismissing the page keeps the next span's wait, which requires a showing dialog,
			// from matching this one.
			page.dismiss();
		}
	}

	@Test
	public void resetClearsTheForm() {
		fillForm("reg-reset@example.com", "91234560");
		// fillForm does not set the confirm card number, so it is filled here to check that Reset
		// clears it too.
		field(R.id.registrationEditTextConfirmCardNumber).setText("411111111");
		registration.findViewById(R.id.registrationButtonReset).performClick();
		for (int id : new int[] { R.id.registrationEditTextUserName, R.id.registrationEditTextUserEmail, R.id.registrationEditTextMobileCode,
				R.id.registrationEditTextMobile, R.id.registrationEditTextUserPassword, R.id.registrationEditTextUserConfirmPassword,
				R.id.registrationEditTextCardNumber, R.id.registrationEditTextConfirmCardNumber }) {
			assertEquals("", field(id).getText().toString());
		}
		assertEquals("inactive", registration.findViewById(R.id.registrationCheckBox).getTag());
	}
}
