/*
 * Checks the About us screen against the local web service. Each open writes a locale to the
 * shared preferences before the activity is built, then waits until the web view holds HTML that
 * starts with an h3 heading. The single test opens the screen in English and then in Chinese,
 * moves to Contact us and back while checking the title and the Contact button, and ends with a
 * system Back that finishes the activity.
 */
package com.welvaza.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.welvaza.R;
import com.welvaza.WebServiceTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** About us: the page in the stored language, Contact us, and Back through them. */
public class AboutUsActivityTest extends WebServiceTestCase {

	/**
	 * Reads the HTML last passed to loadDataWithBaseURL through the Robolectric shadow. Until
	 * something is loaded it returns an empty string, so the startsWith checks in the waits stay
	 * false instead of throwing.
	 */
	private static String page(AboutUsActivity activity) {
		WebView web = (WebView) activity.findViewById(R.id.aboutUsWebViewMessage);
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static AboutUsActivity open(String locale) {
		// commit() writes synchronously, so the locale is stored before the activity's setup reads
		// it.
		preferences().edit().putString(string(R.string.pref_locale), locale).commit();
		AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// Loading is asynchronous, and this wait ends at any heading page, whatever its language.
		waitFor(() -> page(activity).startsWith("<h3>"));
		return activity;
	}

	@Test
	public void aboutInTheStoredLanguageContactAndBackTwiceLeaves() {
		assertTrue(page(open("en")).startsWith("<h3>About us</h3>"));
		AboutUsActivity activity = open("zh");
		assertTrue(page(activity).startsWith("<h3>關於我們</h3>"));

		activity.findViewById(R.id.aboutUsButtonContact).performClick();
		waitFor(() -> page(activity).startsWith("<h3>聯絡我們</h3>"));
		TextView title = (TextView) activity.findViewById(R.id.aboutUsTextViewTitle);
		assertEquals(string(R.string.aboutus_button_contact), title.getText().toString());
		assertEquals(false, activity.findViewById(R.id.aboutUsButtonContact).isShown());

		activity.findViewById(R.id.aboutUsImageViewBack).performClick();
		waitFor(() -> page(activity).startsWith("<h3>關於我們</h3>"));
		assertEquals(string(R.string.aboutus_textview_title), title.getText().toString());
		// The first Back only returns from Contact us to About us, so the activity is still
		// running; only the system Back that follows finishes it.
		assertTrue(activity.findViewById(R.id.aboutUsButtonContact).isShown() && !activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
