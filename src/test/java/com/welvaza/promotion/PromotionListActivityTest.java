/*
 * Checks the promotions list for a logged-in user. Promotions are paged into a ListView that
 * carries a loading footer, a banner image opens full screen, and tapping a row saves that
 * promotion's file while a progress dialog is shown. Paging is driven by scrolling to the footer:
 * reaching it fetches the next page, and an empty page removes the footer. Without a user type the
 * request is refused with an alert and no adapter is set. A page fetch that fails offline is
 * retried on a later scroll once the network is back.
 */
package com.welvaza.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvaza.R;
import com.welvaza.WebServiceTestCase;
import com.welvaza.model.PromotionResponse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Promotions: paged titles for the user's type, the banner from the image host, a row's file download. */
public class PromotionListActivityTest extends WebServiceTestCase {

	/**
	 * Reads the PromotionResponse behind a row, so the positions counted here are data rows only.
	 */
	private static String title(ListView list, int position) {
		return ((PromotionResponse) list.getItemAtPosition(position)).getTitle();
	}

	@Test
	public void pagesAppendUntilTheLastBannerOpensFullAndARowDownloadsItsFile() throws Exception {
		logInMember(); // type 2: six promotions, five a page
		PromotionListActivity activity = Robolectric.buildActivity(PromotionListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.promotionListView);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		assertEquals(6, list.getCount()); // page 1 and the footer
		assertEquals(1, list.getFooterViewsCount());
		assertEquals("Three hours for the price of two", ((TextView) list.getChildAt(0)).getText().toString());

		// scrolling to the footer appends page 2; the empty page 3 then ends paging and drops the footer
		waitFor(() -> {
			// The selection is repeated on every check because each appended page moves the footer
			// to a new last position. The loop ends once an empty page has removed the footer.
			list.setSelection(list.getCount() - 1);
			return list.getFooterViewsCount() == 0;
		});
		// The count is six again, now all data rows: five from page 1 and one from page 2, with
		// the footer gone.
		assertEquals(6, list.getCount());
		assertEquals("Shenzhen business run", title(list, 5));

		ImageView banner = (ImageView) activity.findViewById(R.id.promotionImageViewBannerImage);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.promotionLinearLayoutBanner).getVisibility());
		// The wait ends only once a bitmap exactly 320 pixels wide is set on the banner.
		waitFor(() -> banner.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 320);
		Bitmap downloaded = ((BitmapDrawable) banner.getDrawable()).getBitmap();
		banner.performClick();
		Dialog full = ShadowDialog.getLatestDialog();
		assertTrue(full.isShowing());
		// The full-screen dialog's window is as tall as the display, and it shows the very same
		// Bitmap object as the banner, not a second decode.
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, full.getWindow().getAttributes().height);
		assertSame(downloaded, ((BitmapDrawable) ((ImageView) full.findViewById(R.id.fullScreenImageView)).getDrawable()).getBitmap());

		// The list scrolls back to the top so that child 0 is the first promotion row again.
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The cast fails unless tapping the row made a progress dialog the latest dialog; it must
		// also be determinate.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing() && !progress.isIndeterminate());
		String saved = string(R.string.promotion_image_download) + " ";
		// The saved message is the label, a space and the file path. String.valueOf keeps the wait
		// from failing while there is no alert yet.
		waitFor(() -> String.valueOf(latestAlertMessage()).startsWith(saved));
		File file = new File(Environment.getExternalStorageDirectory(), "com.welvaza/hourly_offer.txt");
		assertEquals(saved + file.getAbsolutePath(), latestAlertMessage());
		assertEquals("Hourly hire: book 3 hours, pay for 2.", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// The progress dialog reaches 100 once the whole file has been written.
		assertEquals(100, progress.getProgress());
	}

	@Test
	public void withoutAUserTypeTheRequestIsRejected() {
		PromotionListActivity activity = Robolectric.buildActivity(PromotionListActivity.class).setup().get();
		// No login precedes this test, so the request goes out without a user type and comes back
		// refused.
		waitFor(() -> string(R.string.aboutus_error_57).equals(latestAlertMessage()));
		assertEquals(null, ((ListView) activity.findViewById(R.id.promotionListView)).getAdapter());
	}

	@Test
	public void aPageMissedOfflineLoadsOnTheNextScrollAndATapOnTheFooterDownloadsNothing() {
		logInMember();
		PromotionListActivity activity = Robolectric.buildActivity(PromotionListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.promotionListView);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		// The current network info is kept here so that the connection can be restored after going
		// offline.
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();

		goOffline();
		list.setSelection(list.getCount() - 1);
		waitFor(() -> string(R.string.no_internet_connection).equals(latestAlertMessage()));
		// After the failed fetch the footer remains the last child, at the last list position.
		View footer = list.getChildAt(list.getChildCount() - 1);
		assertEquals(list.getCount() - 1, list.getPositionForView(footer)); // the "Loading" footer
		// The footer has no promotion behind it, so this click checks that the item handler copes
		// with a position past the data rows.
		list.performItemClick(footer, list.getCount() - 1, footer.getId());

		// Restoring the saved network info lets the next scroll to the footer fetch page 2 again.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		waitFor(() -> {
			list.setSelection(list.getCount() - 1);
			return list.getFooterViewsCount() == 0;
		});
		assertEquals(6, list.getCount());
		assertEquals("Shenzhen business run", title(list, 5));
	}
}
