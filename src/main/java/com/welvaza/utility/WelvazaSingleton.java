package com.welvaza.utility;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.welvaza.R;

import java.util.Locale;

/**
 * The application. It holds the language chosen in settings; the screens read it back from the
 * preferences under pref_locale.
 */
public class WelvazaSingleton extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// A language chosen on an earlier run is applied again, so labels match the stored value.
		String lang = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE)
				.getString(getString(R.string.pref_locale), "");
		if (!TextUtils.isEmpty(lang))
			setLocale(lang);
	}

	/**
	 * Switches the app's resources to the given language ("en", "zh") and stores it.
	 */
	public void changeLang(String lang) {
		setLocale(lang);
		getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit()
				.putString(getString(R.string.pref_locale), lang).commit();
	}

	private void setLocale(String lang) {
		Locale locale = new Locale(lang);
		// This also sets the default for formatting across the whole process, not just for
		// resources.
		Locale.setDefault(locale);
		Resources resources = getResources();
		// Works on a copy so the current configuration object is not changed in place.
		Configuration config = new Configuration(resources.getConfiguration());
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
