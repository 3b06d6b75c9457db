package com.welvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.welvaza.home.WelvazaHomeActivity;
import com.welvaza.login.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** The start job: the intro clip plays to its end and the next screen opens. */
public class SplashScreenActivityTest extends WebServiceTestCase {

	/** Launches the splash as the launcher does, lets its surface appear and the clip play out. */
	private static Intent playSplash() {
		// the device's part: the clip's media info (1.5 s)
		return playSplash(dataSource -> new ShadowMediaPlayer.MediaInfo(1500, 0));
	}

	private static Intent playSplash(ShadowMediaPlayer.MediaInfoProvider clip) {
		// The provider is static, so it decides what every later open of the clip finds.
		ShadowMediaPlayer.setMediaInfoProvider(clip);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((VideoView) splash.findViewById(R.id.splashScreenVideoView)).getFakeSurfaceHolder();
		// Copied first, because a callback may change the list while it runs.
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			// Robolectric never creates the surface itself, so the callbacks are called by hand.
			callback.surfaceCreated(holder);
		}
		// 2 s is longer than the 1.5 s clip, so it reaches its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunForcesEnglishAndOpensLogin() {
		Intent next = playSplash();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// A first run stores "en".
		assertEquals("en", preferences().getString(string(R.string.pref_locale), ""));
		// The default is true, so false shows the first-run flag was written.
		assertFalse(preferences().getBoolean(string(R.preferences.isfirst_run_key), true));
	}

	@Test
	public void storedSessionOpensHomeWithPushRegistration() {
		logInMember();
		Intent next = playSplash();
		assertEquals(WelvazaHomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("gcm", false));
	}

	@Test
	public void clipThatCreateCannotOpenIsPreparedFromItsUriAndPlays() {
		int[] opens = { 0 };
		// the first open (create()) fails, so the splash prepares the clip from its resource uri
		Intent next = playSplash(dataSource -> opens[0]++ == 0 ? null : new ShadowMediaPlayer.MediaInfo(1500, 0));
		// Two opens: the failed create() and then the preparation from the uri.
		assertEquals(2, opens[0]);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
