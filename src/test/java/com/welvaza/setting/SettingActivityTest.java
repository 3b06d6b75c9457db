/*
 * Checks SettingActivity under Robolectric: its language buttons, version label, logout and back
 * arrow, each on a freshly built activity after one of the base class's login helpers. After
 * switching language, the language test builds the home screen to show that the stored choice
 * reaches other screens. The logout test registers for push first, so it can see the registration
 * id cleared.
 */
package com.welvaza.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.welvaza.R;
import com.welvaza.WebServiceTestCase;
import com.welvaza.home.WelvazaHomeActivity;
import com.welvaza.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Settings: language switch, version label, logout and back. */
public class SettingActivityTest extends WebServiceTestCase {

	/**
	 * Casting to TextView also covers buttons, because Button extends TextView.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void languageSwitchRelabelsAtOnceAndOtherScreensFollowIt() {
		logInCorporate();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("1.0", text(settings, R.id.settingTextViewVersion)); // versionName in the manifest

		// The click relabels the activity that is already built, without rebuilding it, and stores
		// "zh" under the locale preference key.
		settings.findViewById(R.id.settingButtonChinese).performClick();
		assertEquals("設定", text(settings, R.id.settingTextViewTitle));
		assertEquals("登出", text(settings, R.id.settingButtonLogout));
		assertEquals("zh", preferences().getString(string(R.string.pref_locale), ""));
		// The home screen is built after the switch, so its Chinese greeting comes from the stored
		// preference.
		WelvazaHomeActivity home = Robolectric.buildActivity(WelvazaHomeActivity.class).setup().get();
		assertEquals("歡迎 Demo Corporate 先生", text(home, R.id.homeTextViewWelcomeUser));

		settings.findViewById(R.id.settingButtonEnglish).performClick();
		assertEquals("Settings", text(settings, R.id.settingTextViewTitle));
		assertEquals("Logout", text(settings, R.id.settingButtonLogout));
		assertEquals("en", preferences().getString(string(R.string.pref_locale), ""));
	}

	@Test
	public void logoutUnregistersPushClearsSessionAndOpensLogin() {
		logInMember();
		// Registering first leaves a registration id that logout must clear to "".
		GCMRegistrar.register(app());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.settingButtonLogout).performClick();

		assertEquals("", GCMRegistrar.getRegistrationId(app()));
		// The default of true means this passes only if loggedIn is stored as false, not if the
		// key is missing.
		assertFalse(preferences().getBoolean("loggedIn", true));
		for (String key : new String[] { "userId", "userEmail", "userName", "userInitial" }) {
			// The identity keys must be removed, not just blanked.
			assertFalse(key, preferences().contains(key));
		}
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void backArrowOpensHome() {
		logInMember();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.settingImageViewBack).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(WelvazaHomeActivity.class.getName(), next.getComponent().getClassName());
		// The default of true means the intent must carry gcm set to false.
		assertFalse(next.getBooleanExtra("gcm", true));
		// Finishing the settings screen keeps Back from returning to it.
		assertTrue(settings.isFinishing());
	}
}
