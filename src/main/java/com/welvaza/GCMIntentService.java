/*
 * Receives Google Cloud Messaging callbacks and turns incoming messages into system notifications.
 * Registration and unregistration IDs are passed to ServerUtilities along with a shared
 * preferences file. onMessage takes the "message" extra and merges the nested "service_message"
 * object with the top-level "service_id" and "service_type" fields. It then hands the resulting
 * GCMNotificationResponse to generateNotification. The static counters, the cached preferences and
 * the Gson instance are shared by every call on the class.
 */
package com.welvaza;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;
import com.welvaza.gcm.ServerUtilities;
import com.welvaza.home.WelvazaHomeActivity;
import com.welvaza.model.GCMNotificationResponse;

import org.json.JSONObject;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
	

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";

	/**
	 * Incremented after every posted notification, so each message gets its own ID and earlier
	 * notifications stay visible rather than being replaced.
	 */
	private static int notificationID = 0;
	/**
	 * Badge count used only on the pre-Honeycomb path; it only grows and is not reset here.
	 */
	private static int numMessages = 0;
	/**
	 * Static but reassigned by every constructor call, so onMessage depends on a service instance
	 * having been built first.
	 */
	private static Gson gson;//For conversion
	

	private static SharedPreferences preferences;

	/**
	 * Lazily opens and caches the private preferences file named after the app_name string, the
	 * same file the splash and about screens open, so their stored values are visible here.
	 */
	public static SharedPreferences getPreferences(Context context) {

		if (preferences == null) {
			preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		}
		return preferences;
	}

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");

		gson = new Gson();
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i("onRegistered", registrationId);
		Context appContext = getApplicationContext();
		ServerUtilities.register(appContext, registrationId, getPreferences(appContext));

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("onUnregistered", registrationId);
		Context appContext = getApplicationContext();
		ServerUtilities.unregister(appContext, registrationId, getPreferences(appContext));

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Context appContext = getApplicationContext();

	
		// The payload is a JSON string, e.g.
		// {"service_id":5,"service_type":true,"service_message":{...}}; a missing extra or key, or
		// malformed JSON, throws into the catch below and no notification is shown.
		String message = intent.getExtras().getString("message");
		Log.i(TAG, "Notification message: "+message);

		try {

			JSONObject jsonObj = new JSONObject(message);

			JSONObject jsonMessage = jsonObj.getJSONObject("service_message");
			GCMNotificationResponse gcmNotificationResponse = gson.fromJson(jsonMessage.toString(),GCMNotificationResponse.class);
			// service_id and service_type sit outside service_message, so Gson does not fill them
			// and they are set by hand after parsing.
			gcmNotificationResponse.setService_id(jsonObj.getInt("service_id"));
			gcmNotificationResponse.setService_type(jsonObj.getBoolean("service_type"));
			
			if (gcmNotificationResponse != null) {
				generateNotification(appContext, gcmNotificationResponse);
			}
		}
		catch ( Exception e) {

			Log.i("exception in notificaiton message", String.valueOf(message));
		}

	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Method called on receiving a deleted message
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");

	}

	/**
	 * Method called on Error
	 */
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Shows a notification for a message received from the server; tapping it opens the home screen
	 * @param context
	 * @param notificationResponse details shown in the notification and passed to the home screen
	 */
	private static void generateNotification(Context context, GCMNotificationResponse notificationResponse) {

		int icon = R.drawable.ic_notification_icon;
		long when = System.currentTimeMillis();

		String subject = context.getString(R.string.app_name);

		
		//Calling class WelvazaHomeActivity.class on notificaion click
		Intent notificationIntent = new Intent(context, WelvazaHomeActivity.class);

		Bundle DataToNotification = new Bundle();//Send data to WelvazaHomeActivity.class
		// "gcm" false with "notificationMessage" true marks an open from a notification tap,
		// whereas the splash screen passes "gcm" true.
		DataToNotification.putBoolean("gcm", false);
		DataToNotification.putBoolean("notificationMessage", true);
		DataToNotification.putSerializable("notificationResponse", notificationResponse);
		notificationIntent.putExtras(DataToNotification);
		// A random action makes each intent distinct under Intent.filterEquals, so with request
		// code 0 and FLAG_UPDATE_CURRENT each notification keeps its own PendingIntent instead of
		// overwriting an earlier one's extras.
		notificationIntent.setAction("" + Math.random());
		// CLEAR_TOP with SINGLE_TOP reuses a running home activity, which then receives these
		// extras through onNewIntent instead of a new copy being stacked.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		
		if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.HONEYCOMB) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				
			// Honeycomb and later: the driver name is the title and the contact is the text.
			mBuilder.setContentIntent(intent)
			.setSmallIcon(icon)
			.setWhen(when)
			.setAutoCancel(true)
			.setContentTitle(notificationResponse.getDriverName())
			.setContentText(notificationResponse.getContact());
				
			Notification n = mBuilder.build();
				
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults|= Notification.DEFAULT_SOUND;
			n.defaults|= Notification.DEFAULT_VIBRATE;
			
			notificationManager.notify(notificationID, n);
			
			
		}else{

			// Older platforms: the contact is both ticker and body, the app name is the title, and
			// number carries the running count.
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, notificationResponse.getContact(), when);
			notification.number = ++numMessages;
			
			notification.setLatestEventInfo(context, subject, notificationResponse.getContact(), intent);
			
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults|= Notification.DEFAULT_SOUND;
			notification.defaults|= Notification.DEFAULT_VIBRATE;
			
			notificationManager.notify(notificationID, notification);
		}

		notificationID++;
	}
}
