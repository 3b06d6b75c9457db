/*
 * The home screen greets the signed-in user from saved preferences, sends taps on its tiles and
 * sliding-drawer entries to other screens, and shows push-notification details in a dialog.
 * onCreate first binds the views and loads preferences through initialization, then builds the
 * greeting, then reads the launch extras. A "gcm" flag starts registration on a background thread,
 * and a "notificationMessage" flag opens the notification dialog. onNewIntent handles that same
 * notification flag for intents delivered to a running instance. The message receiver registered
 * during registration and the single notification dialog are shared state, and onDestroy releases
 * both.
 */
package com.welvaza.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.google.android.gcm.GCMRegistrar;
import com.welvaza.R;
import com.welvaza.about.AboutUsActivity;
import com.welvaza.adhoc.AdHocPointListActivity;
import com.welvaza.airporttranfer.AirportTransferListActivity;
import com.welvaza.bookingrecord.BookingRecordActivity;
import com.welvaza.gcm.CommonUtilities;
import com.welvaza.gcm.ServerUtilities;
import com.welvaza.gcm.WakeLocker;
import com.welvaza.hourlyonhire.HourlyOnHireListActivity;
import com.welvaza.model.GCMNotificationResponse;
import com.welvaza.promotion.PromotionListActivity;
import com.welvaza.setting.SettingActivity;
import com.welvaza.utility.ExceptionHandler;
import com.welvaza.utility.NetworkConnectionHandler;
import com.welvaza.utility.SlidingDrawer;

import java.util.Calendar;
import java.util.Date;

/**
 * The activity is the click listener for all seven tappable layouts and the open/close listener
 * for the drawer, so onClick and the drawer callbacks handle every interaction on this screen.
 */
public class WelvazaHomeActivity extends Activity implements SlidingDrawer.OnDrawerOpenListener,SlidingDrawer.OnDrawerCloseListener,View.OnClickListener {

	private TextView textViewWelcomeUser;
	
	/**
	 * The first four are tiles on the main screen; booking, about us and setting sit inside the
	 * sliding drawer, and tapping one of these closes the drawer before navigating.
	 */
	private LinearLayout linearLayoutAirportTransfer, linearLayoutHourlyOnHire, linearLayoutAdHoc, linearLayoutPromotion,
						 linearLayoutSetting, linearLayoutAboutus, linearLayoutBooking;
	
	/**
	 * Holds locale, userInitial, userName and userType, and is also passed to
	 * ServerUtilities.register when the registration id has to be sent again.
	 */
	private SharedPreferences preferences;
	
	private SlidingDrawer slidingDrawer;
	
	private ImageView imageViewHandle;
	
    /**
     * At most one notification dialog exists at a time: displayNotificationDialog dismisses any
     * previous one before building a new one, and onDestroy dismisses the last.
     */
    private Dialog notificationDialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
		// Must run before the greeting code below, because preferences and textViewWelcomeUser are
		// only assigned inside initialization.
		initialization();
		
		// User Initial
		
		if(TextUtils.isEmpty(preferences.getString(getString(R.string.pref_locale), ""))||preferences.getString(getString(R.string.pref_locale), "").equals("en")){
			
			// With no saved locale or "en", the greeting reads welcome text, then title, then
			// name. The stored initial is compared against both the literal ("Mr.") and the
			// localized resource, so a value saved under either language still matches. If nothing
			// matches, the layout's default text stays.
			if(preferences.getString("userInitial", "").equals("Mr.")||preferences.getString("userInitial", "").equals(
					getResources().getString(R.string.user_initial_mr))){
				
				textViewWelcomeUser.setText(getResources().getString(R.string.home_textview_welcome) + " "
						+ getResources().getString(R.string.user_initial_mr) + " " + preferences.getString("userName", ""));
			}
			else if(preferences.getString("userInitial", "").equals("Mrs.")||preferences.getString("userInitial", "").equals(
					getResources().getString(R.string.user_initial_mrs))){
				
				textViewWelcomeUser.setText(getResources().getString(R.string.home_textview_welcome) + " "
						+ getResources().getString(R.string.user_initial_mrs) + " " + preferences.getString("userName", ""));
			}
			else if(preferences.getString("userInitial", "").equals("Miss")||preferences.getString("userInitial", "").equals(
					getResources().getString(R.string.user_initial_miss))){
				
				textViewWelcomeUser.setText(getResources().getString(R.string.home_textview_welcome) + " "
						+ getResources().getString(R.string.user_initial_miss) + " " + preferences.getString("userName", ""));
			}
			
		}
		else{

			// Other locales use the same matching, but the name comes before the title.
			if(preferences.getString("userInitial", "").equals("Mr.")||preferences.getString("userInitial", "").equals(
					getResources().getString(R.string.user_initial_mr))){
				
				textViewWelcomeUser.setText(getResources().getString(R.string.home_textview_welcome) + " "
						+ preferences.getString("userName", "") + " " + getResources().getString(R.string.user_initial_mr));
			}
			else if(preferences.getString("userInitial", "").equals("Mrs.")||preferences.getString("userInitial", "").equals(
					getResources().getString(R.string.user_initial_mrs))){
				
				textViewWelcomeUser.setText(getResources().getString(R.string.home_textview_welcome) + " "
						+ preferences.getString("userName", "") + " " + getResources().getString(R.string.user_initial_mrs));
			}
			else if(preferences.getString("userInitial", "").equals("Miss")||preferences.getString("userInitial", "").equals(
					getResources().getString(R.string.user_initial_miss))){
				
				textViewWelcomeUser.setText(getResources().getString(R.string.home_textview_welcome) + " "
						+ preferences.getString("userName", "") + " " + getResources().getString(R.string.user_initial_miss));
			}
		}

		// Extras are null when the screen is started without any, so both flag checks sit behind
		// this guard.
		if(getIntent().getExtras() !=null){
			if(getIntent().getExtras().getBoolean("gcm")){
				
				// Register with GCM in the background when online
				if(new NetworkConnectionHandler(WelvazaHomeActivity.this).isOnline()){
					
					// Registration runs off the UI thread, which is why checkGCMRegistration posts
					// its offline alert back through runOnUiThread.
					Thread gcmThread = new Thread(new Runnable() {
						@Override
						public void run() {
							checkGCMRegistration();
						}
					});
					gcmThread.start();
				}
				else{
					
					new ExceptionHandler(getString(R.string.no_internet_connection),
							getString(R.string.error_header), WelvazaHomeActivity.this);
				}
			}
			if(getIntent().getExtras().getBoolean("notificationMessage")){
				
				// The sender must put a GCMNotificationResponse under "notificationResponse"
				// together with the flag, because displayNotificationDialog reads its fields
				// directly.
				GCMNotificationResponse notificationResponse=(GCMNotificationResponse) getIntent().getExtras().getSerializable("notificationResponse");
				
				displayNotificationDialog(notificationResponse);
			}
		}
		
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        // Only the notification flag is handled for a delivered intent; the "gcm" flag is not
        // checked again here.
        if(intent.getExtras() != null && intent.getExtras().getBoolean("notificationMessage")){
        	
        	GCMNotificationResponse notificationResponse=(GCMNotificationResponse) intent.getExtras().getSerializable("notificationResponse");
			
			displayNotificationDialog(notificationResponse);
        }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void initialization(){
		
		// Private preferences file named after the app_name string, the same file passed on to
		// ServerUtilities.register.
		preferences=getSharedPreferences(getResources().getString(R.string.app_name),MODE_PRIVATE);
		
		textViewWelcomeUser=(TextView) findViewById(R.id.homeTextViewWelcomeUser);
		
		linearLayoutAirportTransfer = (LinearLayout) findViewById(R.id.homeLinearLayoutAirportTransfer);
		linearLayoutAirportTransfer.setOnClickListener(this);
		linearLayoutHourlyOnHire = (LinearLayout) findViewById(R.id.homeLinearLayoutHourly);
		linearLayoutHourlyOnHire.setOnClickListener(this);
		linearLayoutAdHoc = (LinearLayout) findViewById(R.id.homeLinearLayoutAdHoc);
		linearLayoutAdHoc.setOnClickListener(this);
		linearLayoutPromotion = (LinearLayout) findViewById(R.id.homeLinearLayoutPromotion);
		linearLayoutPromotion.setOnClickListener(this);
		
		// Sliding Menu
		slidingDrawer = (SlidingDrawer) findViewById(R.id.drawer);
		// The handle image is swapped by onDrawerOpened and onDrawerClosed so its arrow shows
		// which way the drawer will move.
		imageViewHandle=(ImageView) findViewById(R.id.handle);
		slidingDrawer.setOnDrawerOpenListener(this);
		slidingDrawer.setOnDrawerCloseListener(this);
		linearLayoutBooking = (LinearLayout) findViewById(R.id.homeLinearLayoutBooking);
		linearLayoutAboutus = (LinearLayout) findViewById(R.id.homeLinearLayoutAboutus);
		linearLayoutSetting = (LinearLayout) findViewById(R.id.homeLinearLayoutSetting);
		linearLayoutBooking.setOnClickListener(this);
		linearLayoutAboutus.setOnClickListener(this);
		linearLayoutSetting.setOnClickListener(this);
		
	}
	
	/**
	 * Runs on the thread started in onCreate. checkDevice and checkManifest throw when the device
	 * or manifest lacks what GCM needs, which ends the thread before any registration happens.
	 */
	private void checkGCMRegistration(){
		
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);

		// This receiver stays registered until onDestroy unregisters it and clears the field.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				CommonUtilities.DISPLAY_MESSAGE_ACTION));

		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(this);

		if(new NetworkConnectionHandler(WelvazaHomeActivity.this).isOnline()){

			// Wake up Device
			sendBroadcast(new Intent(
					"com.google.android.intent.action.GTALK_HEARTBEAT"));
			sendBroadcast(new Intent(
					"com.google.android.intent.action.MCS_HEARTBEAT"));
			
			// Check if regid already presents
			if (regId.equals("")) {

				// Registration is not present, register now with GCM
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");

			} else if (!GCMRegistrar.isRegisteredOnServer(this)) {

				// The id stands; only its earlier store on the server failed, so it is sent again.
				ServerUtilities.register(getApplicationContext(), regId, preferences);
			}
		}
		else{

			// This runs on the registration thread, so the alert is shown from the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new ExceptionHandler(getString(R.string.no_internet_connection),
							getString(R.string.error_header), WelvazaHomeActivity.this);
				}
			});
		}
	}
	
	@Override
	public void onDrawerClosed() {
		// When the drawer is closed the arrow points up, toward the direction it opens.
		imageViewHandle.setImageResource(R.drawable.ic_arrow_up);
		
	}

	@Override
	public void onDrawerOpened() {
		imageViewHandle.setImageResource(R.drawable.ic_arrow_down);
	}

	/**
	 * The dialog is dismissed so its window does not outlive the activity. The receiver field is
	 * nulled so a later pass skips unregistering it. Any exception is only logged, so
	 * super.onDestroy still runs.
	 */
	@Override
	public void onDestroy() {
		try {
			if (notificationDialog != null) {
				notificationDialog.dismiss();
			}
			if (mHandleMessageReceiver != null) {
				unregisterReceiver(mHandleMessageReceiver);
				mHandleMessageReceiver = null;
			}
			// Lets GCMRegistrar release its own registration-related resources tied to this
			// context.
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}
	
	/**
	 * Receiving push messages from Android Server i.e Google
	 * */
	private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		// The wake lock is held only while the "message" extra is logged, then released straight
		// away.
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());
			
			// Logging the received message
			Log.i("BroadcastReceiver",newMessage);
			WakeLocker.release();
		}
	};

	@Override
	public void onClick(View v) {
		
		Intent intent=null;
		
		// Dispatch is by the id of the tapped view. The two gated entries, airport transfer and ad
		// hoc, show an alert instead of opening their screen when the gate fails.
		switch (v.getId()) {
		case R.id.homeLinearLayoutAirportTransfer:
			// userType must hold a decimal integer string. Only type 1 may open airport transfers;
			// any other value gets the type message.
			if(Integer.parseInt(preferences.getString("userType", ""))==1)
				WelvazaHomeActivity.this.startActivity(new Intent(WelvazaHomeActivity.this, AirportTransferListActivity.class));
			else
				showAlertWhiteBackground(getResources().getString(R.string.home_msg_type_b));
			break;
			
		case R.id.homeLinearLayoutHourly:
			intent= new Intent(WelvazaHomeActivity.this, HourlyOnHireListActivity.class);
			WelvazaHomeActivity.this.startActivity(intent);
			break;
			
		case R.id.homeLinearLayoutAdHoc:
			
			// The Calendar.HOUR and AM_PM pairs below give today at 07:00:00 and today at
			// 23:59:59, with milliseconds left at their current value. The comparisons are strict.
			// At 06:30 the current time is not after 07:00, so the alert shows; at 22:00 it falls
			// inside both bounds, so the list opens.
			final Calendar morningSevenTime = Calendar.getInstance();
			morningSevenTime.set(Calendar.HOUR, 7);
			morningSevenTime.set(Calendar.MINUTE, 0);
			morningSevenTime.set(Calendar.SECOND, 0);
			morningSevenTime.set(Calendar.AM_PM, Calendar.AM);
			
			final Calendar midNightTime = Calendar.getInstance( );
			midNightTime.set(Calendar.HOUR, 11);
			midNightTime.set(Calendar.MINUTE, 59);
			midNightTime.set(Calendar.SECOND, 59);
			midNightTime.set(Calendar.AM_PM, Calendar.PM);
			
			final Date currentDate=new Date();
			
			if(currentDate.after(morningSevenTime.getTime()) && currentDate.before(midNightTime.getTime()))
				WelvazaHomeActivity.this.startActivity(new Intent(WelvazaHomeActivity.this, AdHocPointListActivity.class));
			else
				showAlertWhiteBackground(getResources().getString(R.string.home_adhoc_access_time_error));
			
			break;
			
		case R.id.homeLinearLayoutPromotion:
			intent= new Intent(WelvazaHomeActivity.this, PromotionListActivity.class);
			WelvazaHomeActivity.this.startActivity(intent);
			break;
			
		case R.id.homeLinearLayoutBooking:
			
			// The drawer is closed first so it is already shut when the user comes back to this
			// screen.
			slidingDrawer.animateClose();
			intent= new Intent(WelvazaHomeActivity.this, BookingRecordActivity.class);
			WelvazaHomeActivity.this.startActivity(intent);
			break;
			
		case R.id.homeLinearLayoutAboutus:
			
			slidingDrawer.animateClose();
			intent= new Intent(WelvazaHomeActivity.this, AboutUsActivity.class);
			WelvazaHomeActivity.this.startActivity(intent);
			break;
			
		case R.id.homeLinearLayoutSetting:
			
			slidingDrawer.animateClose();
			intent= new Intent(WelvazaHomeActivity.this, SettingActivity.class);
			WelvazaHomeActivity.this.startActivity(intent);
			// Unlike the other entries, settings also finishes the home screen, so it does not
			// stay on the back stack behind SettingActivity.
			finish();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Tapping outside dismisses the alert.
	 */
	private void showAlertWhiteBackground(String message){
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(WelvazaHomeActivity.this);
		
		builder.setMessage(message);
		
		// The message view exists only after show() builds the dialog, so show must come before
		// findViewById and the styling: centered black text.
		final AlertDialog alert=builder.show();
		alert.setCanceledOnTouchOutside(true);
		final TextView messageText = (TextView)alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		messageText.setTextColor(Color.BLACK);
		
	}
	
	private void displayNotificationDialog(GCMNotificationResponse notificationResponse){
	
		
		if(notificationDialog!=null){
			notificationDialog.dismiss();
			notificationDialog=null;
		}
		
		// A new dialog with no title bar is built on every call, so each notification gets fresh
		// view state and none is carried over from the last one.
		notificationDialog=new Dialog(WelvazaHomeActivity.this);
		notificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		notificationDialog.setContentView(R.layout.layout_display_notification);
		notificationDialog.setCanceledOnTouchOutside(true);
		
		LinearLayout rejectLayout			    = (LinearLayout) notificationDialog.findViewById(R.id.rejectLayout);
		LinearLayout layoutheader 				= (LinearLayout) notificationDialog.findViewById(R.id.layoutheader);
		LinearLayout notificationLayoutOrderNumber 	= (LinearLayout) notificationDialog.findViewById(R.id.notificationLayoutOrderNumber);
		LinearLayout layoutFrom 	 	        = (LinearLayout) notificationDialog.findViewById(R.id.notificationLayoutFrom);
		LinearLayout layoutTo 	 				= (LinearLayout) notificationDialog.findViewById(R.id.notificationLayoutTo);
		LinearLayout layoutDateTime 	 	    = (LinearLayout) notificationDialog.findViewById(R.id.notificationLayoutDateTime);
		LinearLayout layoutDriverName 	 	    = (LinearLayout) notificationDialog.findViewById(R.id.notificationLayoutDriverName);
		LinearLayout layoutContact 	 			= (LinearLayout) notificationDialog.findViewById(R.id.notificationLayoutContact);
		LinearLayout layoutLicenseNumber 	 	= (LinearLayout) notificationDialog.findViewById(R.id.notificationLayoutLicenseNumber);
		LinearLayout layoutModels 	 	    	= (LinearLayout) notificationDialog.findViewById(R.id.notificationLayoutModels);

		TextView  rejectTV					    = (TextView) notificationDialog.findViewById(R.id.rejectTV);
		TextView  fromHeaderTV					= (TextView) notificationDialog.findViewById(R.id.fromHeaderTV);
		TextView  notificationTVOrderNumber		= (TextView) notificationDialog.findViewById(R.id.notificationTVOrderNumber);
		TextView textViewFrom 	 				= (TextView) notificationDialog.findViewById(R.id.notificationTVFrom);
		TextView textViewTo 	 	 	 		= (TextView) notificationDialog.findViewById(R.id.notificationTVTo);
		TextView textViewDateTime 	 	    	= (TextView) notificationDialog.findViewById(R.id.notificationTVDateTime);
		TextView textViewDriverName 	 	    = (TextView) notificationDialog.findViewById(R.id.notificationTVDriverName);
		TextView textViewContact 	 	    	= (TextView) notificationDialog.findViewById(R.id.notificationTVContact);
		TextView textViewLicenseNumber 	 	    = (TextView) notificationDialog.findViewById(R.id.notificationTVLicenseNumber);
		TextView textViewModels 	 	        = (TextView) notificationDialog.findViewById(R.id.notificationTVModels);
		
		// The branch is chosen by isService_type and getService_id. When isService_type is false,
		// a rejection view appears with the order number. When it is true with id 1, the header
		// appears labeled as pickup point. When it is true with id 2, the header appears labeled
		// as from. When it is true with any other id, no branch runs, and the header and rejection
		// layouts keep their layout defaults.
		if(!notificationResponse.isService_type()){
			
			rejectLayout.setVisibility(View.VISIBLE);
			layoutheader.setVisibility(View.GONE);
			layoutFrom.setVisibility(View.GONE);
			layoutTo.setVisibility(View.GONE);
			layoutDateTime.setVisibility(View.GONE);
			layoutDriverName.setVisibility(View.GONE);
			layoutContact.setVisibility(View.GONE);
			layoutLicenseNumber.setVisibility(View.GONE);
			layoutModels.setVisibility(View.GONE);
			notificationLayoutOrderNumber.setVisibility(View.GONE);
			rejectTV.setText(getResources().getString(R.string.notification_reject_tv_title)
								 + "\n\n\n Order Number:" + " \n "
								 + notificationResponse.getOrder_no());
		}
		else if(notificationResponse.isService_type() && notificationResponse.getService_id()==1){
		
			rejectLayout.setVisibility(View.GONE);
			layoutheader.setVisibility(View.VISIBLE);
			fromHeaderTV.setText(getResources().getString(R.string.notification_tv_pickup_point));
			if(!TextUtils.isEmpty(notificationResponse.getOrder_no())){
				notificationLayoutOrderNumber.setVisibility(View.VISIBLE);
				notificationTVOrderNumber.setText(notificationResponse.getOrder_no());
			}
			else{
				notificationLayoutOrderNumber.setVisibility(View.GONE);
			}
		}
		else if(notificationResponse.isService_type() && notificationResponse.getService_id()==2){
			
			if(!TextUtils.isEmpty(notificationResponse.getOrder_no())){
				notificationLayoutOrderNumber.setVisibility(View.VISIBLE);
				notificationTVOrderNumber.setText(notificationResponse.getOrder_no());
			}
			else{
				notificationLayoutOrderNumber.setVisibility(View.GONE);
			}
			
			rejectLayout.setVisibility(View.GONE);
			layoutheader.setVisibility(View.VISIBLE);
			fromHeaderTV.setText(getResources().getString(R.string.notification_tv_from));
		}
		
		// Each detail row below is set after the branch above, so it overrides that branch's
		// visibility. For example, a rejection that carries a non-empty from value shows the From
		// row again. A row is shown only when its value is non-empty.
		if(!TextUtils.isEmpty(notificationResponse.getFrom())){
			layoutFrom.setVisibility(View.VISIBLE);
			textViewFrom.setText(notificationResponse.getFrom());
		}
		else{
			layoutFrom.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(notificationResponse.getTo())){
			layoutTo.setVisibility(View.VISIBLE);
			textViewTo.setText(notificationResponse.getTo());
		}
		else{
			layoutTo.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(notificationResponse.getDateTime())){
			layoutDateTime.setVisibility(View.VISIBLE);
			textViewDateTime.setText(notificationResponse.getDateTime());
		}
		else{
			layoutDateTime.setVisibility(View.GONE);
		}
		// Driver name and license number are checked only against null, so an empty string still
		// shows the row with blank text.
		if(notificationResponse.getDriverName()!=null){
			layoutDriverName.setVisibility(View.VISIBLE);
			textViewDriverName.setText(notificationResponse.getDriverName());
		}
		else{
			layoutDriverName.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(notificationResponse.getContact())){
			layoutContact.setVisibility(View.VISIBLE);
			textViewContact.setText(notificationResponse.getContact());
		}
		else{
			layoutContact.setVisibility(View.GONE);
		}
		if(notificationResponse.getLicenseNumber()!=null){
			layoutLicenseNumber.setVisibility(View.VISIBLE);
			textViewLicenseNumber.setText(notificationResponse.getLicenseNumber());
		}
		else{
			layoutLicenseNumber.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(notificationResponse.getModel())){
			layoutModels.setVisibility(View.VISIBLE);
			textViewModels.setText(notificationResponse.getModel());
		}
		else{
			layoutModels.setVisibility(View.GONE);
		}
		
		
		// The dialog is shown only after every row's visibility and text have been set.
		notificationDialog.show();
	
		
	}
}
