/*
 * Reaches the profile screen through Settings' edit button, using the intent Settings starts. It
 * checks the fields filled from the account lookup, that Reset restores them, and that Save opens
 * the card-update payment dialog, where Back first steps back through the page history. A second
 * test starts the screen with an unknown user id and expects the lookup's error alert, with no
 * fields filled even after Reset.
 */
package com.welvaza.setting;

import static com.welvaza.setting.SettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.welvaza.R;
import com.welvaza.WebServiceTestCase;
import com.welvaza.airporttranfer.AirportTransferDialogForPaymentRegistration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** My profile, opened from Settings: showProfile fills it, Reset refills, Save opens the card update. */
public class MyProfileActivityTest extends WebServiceTestCase {

	@Test
	public void storedUserFillsTheFieldsResetRefillsAndSaveOpensCardUpdate() {
		logInCorporate();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.settingButtonProfileEdit).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, intent).setup().get();
		EditText card = (EditText) profile.findViewById(R.id.myProfileEditTextCardNumber);
		// The card field is filled only once the lookup reply has been applied, so its length
		// serves as the signal that the profile has arrived.
		waitFor(() -> card.length() > 0);

		assertEquals("Mr.", text(profile, R.id.myProfileTVUserInitial));
		assertEquals("Demo Corporate", text(profile, R.id.myProfileTVUserName));
		assertEquals("corporate@example.com", text(profile, R.id.myProfileTVUserEmail));
		assertEquals("+852", text(profile, R.id.myProfileTVMobileCode));
		assertEquals("91234567", text(profile, R.id.myProfileTVMobileNumber));
		// The stored card is masked: the first six and the last four digits are kept, with six X
		// between them, sixteen characters in all.
		assertEquals("411111XXXXXX1111", text(profile, R.id.myProfileEditTextConfirmCardNumber));
		assertEquals("DEMO CORPORATE", text(profile, R.id.myProfileEditTextCardHolderName));
		assertEquals("12", text(profile, R.id.myProfileEditTextConfirmExpireMonth));
		assertEquals("2030", text(profile, R.id.myProfileEditTextConfirmExpireYear));

		card.setText("4000000000000002");
		profile.findViewById(R.id.myProfileButtonReset).performClick();
		// Reset discards the typed number and puts the masked one back.
		assertEquals("411111XXXXXX1111", card.getText().toString());

		profile.findViewById(R.id.myProfileButtonSave).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AirportTransferDialogForPaymentRegistration);
		assertTrue(dialog.isShowing());
		WebView page = (WebView) dialog.findViewById(R.id.webview);
		String url = shadowOf(page).getLastLoadedUrl();
		// The email is URL-encoded in the query, with @ as %40, and another parameter follows it.
		assertTrue(url, url.contains("email=corporate%40example.com&"));

		// once the page has moved on, Back steps back within it; only then does Back close the dialog
		shadowOf(page).pushEntryToHistory(url);
		// Two history entries give the web view a page to go back to.
		shadowOf(page).pushEntryToHistory(url + "&step=2");
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		// The first Back calls goBack once and leaves the dialog open.
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void unknownAccountShowsItsMessageAndResetWaitsForAProfile() {
		// The intent carries the id directly and no login comes first, so the lookup's failure
		// alone decides what the screen shows.
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class,
				new Intent(app(), MyProfileActivity.class).putExtra("userId", "999999")).setup().get();
		waitFor(() -> string(R.string.resetpwd_dialog_error_47).equals(latestAlertMessage()));
		profile.findViewById(R.id.myProfileButtonReset).performClick();
		// After a failed lookup Reset leaves the name empty, because there is no profile to refill
		// it from.
		assertEquals("", text(profile, R.id.myProfileTVUserName));
	}
}
