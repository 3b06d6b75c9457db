/*
 * Settings hub that switches the app language, shows the installed version, logs out, and opens
 * the profile and reset-password screens. onCreate wires the views, labels them through
 * changeLang, and then reads versionName from the package manager. The language buttons change the
 * locale on the application object and then call changeLang again, so this screen's labels update
 * in place. Both the back arrow and the system back action go to the home activity with "gcm" set
 * to false and close this screen.
 */
package com.welvaza.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.welvaza.R;
import com.welvaza.home.WelvazaHomeActivity;
import com.welvaza.login.LoginActivity;
import com.welvaza.utility.WelvazaSingleton;

public class SettingActivity extends Activity implements View.OnClickListener{

	private ImageView imageViewbackArrow;
	private Button buttonEnglish,buttonChinese,buttonLogout, buttonResetPassword,buttonEditProfile;
	private TextView textViewTitle,textViewAutoLogin,textViewLanguage,textViewVersion,textViewAppVersion, myProfileBtn;
	private SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initialization();
		// Looks up this app's own package so that the version label shows the installed
		// versionName.
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		textViewAppVersion.setText(info.versionName);
	}
	
	private void initialization(){
		preferences = getSharedPreferences(getResources().getString(R.string.app_name),Context.MODE_PRIVATE);
		textViewTitle = (TextView) findViewById(R.id.settingTextViewTitle);
		textViewAutoLogin = (TextView) findViewById(R.id.textView1);
		textViewLanguage = (TextView) findViewById(R.id.textView2);
		textViewVersion = (TextView) findViewById(R.id.textView3);
		textViewAppVersion = (TextView) findViewById(R.id.settingTextViewVersion);
		imageViewbackArrow = (ImageView) findViewById(R.id.settingImageViewBack);
		imageViewbackArrow.setOnClickListener(this);
		myProfileBtn = (TextView) findViewById(R.id.myProfileBtn);
		buttonEnglish = (Button) findViewById(R.id.settingButtonEnglish);
		buttonChinese = (Button) findViewById(R.id.settingButtonChinese);
		buttonLogout = (Button) findViewById(R.id.settingButtonLogout);
		buttonResetPassword = (Button) findViewById(R.id.settingButtonResetPassword);
		buttonEditProfile = (Button) findViewById(R.id.settingButtonProfileEdit);
		buttonEnglish.setOnClickListener(this);
		buttonChinese.setOnClickListener(this);
		buttonLogout.setOnClickListener(this);
		buttonResetPassword.setOnClickListener(this);
		buttonEditProfile.setOnClickListener(this);
		changeLang();
	}
	
	/**
	 * Re-reads every translatable label from resources, so each view that should follow the
	 * language switch must be set here. The app version label is left out because it shows the
	 * package version, not a resource string.
	 */
	private void changeLang(){
		textViewTitle.setText(SettingActivity.this.getResources().getString(R.string.setting_textview_title));
		textViewAutoLogin.setText(SettingActivity.this.getResources().getString(R.string.setting_textview_autoLogin));
		textViewLanguage.setText(SettingActivity.this.getResources().getString(R.string.setting_textview_language));
		textViewVersion.setText(SettingActivity.this.getResources().getString(R.string.setting_textview_version));
		myProfileBtn.setText(SettingActivity.this.getResources().getString(R.string.setting_textview_myprofile));
		buttonEnglish.setText(SettingActivity.this.getResources().getString(R.string.setting_button_english));
		buttonChinese.setText(SettingActivity.this.getResources().getString(R.string.setting_button_chinese));
		buttonLogout.setText(SettingActivity.this.getResources().getString(R.string.setting_button_logout));
		buttonResetPassword.setText(SettingActivity.this.getResources().getString(R.string.setting_button_resetPassword));
		buttonEditProfile.setText(SettingActivity.this.getResources().getString(R.string.setting_button_edit));
	}
	/**
	 * super is not called. Instead the home activity is always started explicitly with "gcm"
	 * false, so back lands there whatever the task stack holds.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(SettingActivity.this,WelvazaHomeActivity.class).putExtra("gcm", false);
		startActivity(intent);
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingImageViewBack:
			SettingActivity.this.onBackPressed();
			break;
		case R.id.settingButtonLogout:
			logout();
			break;
		// The cast requires the application object to be a WelvazaSingleton. After its locale
		// changes, this screen's labels are reloaded so the new language shows right away.
		case R.id.settingButtonEnglish:
			((WelvazaSingleton) getApplicationContext())
			.changeLang("en");
			changeLang();
			break;
		case R.id.settingButtonChinese:
			((WelvazaSingleton) getApplicationContext())
			.changeLang("zh");
			changeLang();
			break;
			
		case R.id.settingButtonProfileEdit:
			// Passes the stored user id, or "" if none is stored; MyProfileActivity reads it from
			// the extras and sends it as "user_id".
			startActivity(new Intent(SettingActivity.this,MyProfileActivity.class).putExtra("userId",preferences.getString("userId","")));
		    break;
		case R.id.settingButtonResetPassword:			
			startActivity(new Intent(SettingActivity.this,ResetPasswordActivity.class));
			 break;
		}
	}

	/**
	 * Ends the session: it unregisters push messages through GCMRegistrar, removes the four
	 * identity keys and sets "loggedIn" to false. Other keys in the store are kept. commit()
	 * writes synchronously, so the login screen started next already sees the cleared state.
	 */
	private void logout(){
		GCMRegistrar.unregister(this);

		SharedPreferences.Editor edit = preferences.edit();
		edit.remove("userEmail");
		edit.remove("userId");
		edit.remove("userName");
		edit.remove("userInitial");
		edit.putBoolean("loggedIn", false);
		edit.commit();
		startActivity(new Intent(SettingActivity.this, LoginActivity.class));
		finish();
	}

}
