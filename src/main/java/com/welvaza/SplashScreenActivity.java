/*
 * Plays the bundled opening video on the splash surface, then routes the user onward. onCreate
 * reads the first-run flag and registers for surface callbacks. Once the surface exists, playVideo
 * binds a MediaPlayer to it. When playback completes, the home screen opens if the stored
 * "loggedIn" flag is true, and the login screen opens otherwise. onPause releases the player and
 * finishes the activity, so the splash leaves the back stack once the next screen covers it.
 */
package com.welvaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.welvaza.home.WelvazaHomeActivity;
import com.welvaza.login.LoginActivity;
import com.welvaza.utility.WelvazaSingleton;

import java.io.IOException;

/**
 * Activity displays video
 */
public class SplashScreenActivity extends Activity implements SurfaceHolder.Callback, OnCompletionListener, OnBufferingUpdateListener,
	OnPreparedListener,  OnErrorListener{
	
	private MediaPlayer mediaPlayer;
	private VideoView splashVideoView;
	private SharedPreferences preferences;
	private boolean firstRun;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		
		//-------------------------------------------------------
		
		initialization();
		
		// On first launch the language is set to English and the flag is stored as false, so this
		// block runs only until the flag is saved.
		if (firstRun) {
			((WelvazaSingleton) getApplicationContext()).changeLang("en");
			preferences.edit().putBoolean(getString(R.preferences.isfirst_run_key), false).commit();
		}
		
	}//End of onCreate
	
	@Override
	protected void onPause() {
		super.onPause();
		// The player exists only after the surface was created; if it never was, pausing neither
		// releases the player nor finishes the activity.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			finish();
		}
	}
	
	/**
	 * <p>Initialize all local recourses</p>
	 */
	private void initialization(){
		preferences = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		// A missing key counts as a first run.
		firstRun = preferences.getBoolean(getString(R.preferences.isfirst_run_key), true);//Default true
		splashVideoView = (VideoView) findViewById(R.id.splashScreenVideoView);
		splashVideoView.getHolder().addCallback(this);
		
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer go on to call onCompletion, so a playback error still
		// leads to the next screen.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {//This method call for video player playback completed
		try {
			// Waits half a second after the last frame before navigating; the finally block still
			// navigates if the sleep is interrupted.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}finally{
			
			if (preferences.getBoolean("loggedIn", false)) {
				// "gcm" true tells the home screen this is a normal launch, not a notification
				// tap.
				startActivity(new Intent(SplashScreenActivity.this, WelvazaHomeActivity.class).putExtra("gcm", true));
			}else{
				startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
			}
		}
		
		
	}//End of onCompletion

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			playVideo(holder);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}///End of surfaceCreated

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}///End of surfaceDestroyed
	
	
	private void playVideo(SurfaceHolder holder) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		String videoURL;
		boolean isStreamingVideo = false;
		// create() returns an already prepared player, or null if creation fails.
		mediaPlayer = MediaPlayer.create(this, R.raw.opening_new);
		if (mediaPlayer == null) {//Fall back to loading the bundled video by resource URI
			// Fallback path: addresses the same raw resource by an android.resource URI on a plain
			// player, which still needs preparing.
			videoURL = "android.resource://" + getPackageName() + "/" + R.raw.opening_new;
			mediaPlayer = new MediaPlayer();
			
			Uri videoUri = Uri.parse(videoURL);
			mediaPlayer.setDataSource(SplashScreenActivity.this, videoUri);
			isStreamingVideo = true;
		}		
		
		mediaPlayer.setDisplay(holder);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Only a player built from a data source still needs preparing; the prepared listener
		// starts it. A prepared player from create() never calls that listener, so it is started here.
		if (isStreamingVideo) {//prepareAsync for a player created from a data source
			mediaPlayer.prepareAsync();
		}else{
			mediaPlayer.start();
		}
		
	}//End of playVideo
	
	
}//End of SplashScreenActivity
