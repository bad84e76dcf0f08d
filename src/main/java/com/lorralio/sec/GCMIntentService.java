/*
 * Handles push messages delivered through the GCM library: registration events are only logged,
 * while a received message is URL-decoded and, when the app is not in the foreground, turned into
 * a system notification that reopens the Login screen with the message's link. onMessage decodes
 * the extras, calls isAppInForeground to decide, and passes the results to showNotification, which
 * may download an image and picks a big-picture or big-text layout. Independently of the action,
 * messages whose action_type is "A" update the app badge.
 */
package com.lorralio.sec;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lorralio.kspace.LorralioApplication;
import com.lorralio.kspace.Login;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Implementation of GCMBaseIntentService that deals with registration, unregistration and receiving C2DM messages.
 *
 */
public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Creates a new instance.
	 *
	 */
	public GCMIntentService() { super("YOUR_GCM_SENDER_ID"); }

	/**
	 * Method called on device registered
	 *
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		if(!registrationId.equals("") || registrationId != null) {
			// The registration id is only logged; nothing here stores it or sends it on.
			Log.w("GCM", "onRegistered!! " + registrationId);
		}	
	}

	/**
	 * Method called on device un registred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.w("GCM", "onUnregistered!! " + registrationId);
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.e("GCM", "onMessage11");

		// Only the RECEIVE action produces a notification; the extras logging and badge update
		// below run for any action.
		if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			Log.e("GCM", "onMessage22");
			String title = intent.getStringExtra("title");
			String msg = intent.getStringExtra("msg");
			String ticker = intent.getStringExtra("ticker");
			String decodedTitle = "";
			String decodedMsg = "";
			// The image URL is used as given, without decoding.
			String imageUrl = intent.getStringExtra("imageUrl");

			String action_url = intent.getStringExtra("action_url");
			if (action_url == null) action_url = "";
			// A relative action_url is prefixed with the site host.
			if(action_url.length() > 0 && action_url.contains("http://www.elearning.example") == false){
				action_url = "http://www.elearning.example" + action_url;
			}
			try {
				// A missing title or msg stays empty, and so do both when one cannot be decoded.
				if (title != null) decodedTitle = URLDecoder.decode(title, "utf-8");
				if (msg != null) decodedMsg = URLDecoder.decode(msg, "utf-8");
				if (ticker != null) URLDecoder.decode(ticker, "utf-8");

				// Decoding happens after prefixing, so the host is prepended to the still-encoded
				// path.
				action_url = URLDecoder.decode(action_url, "utf-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				// On a malformed escape the link keeps whatever value it had when decoding
				// stopped.
				decodedTitle = "";
				decodedMsg = "";
				e.printStackTrace();
			}

				//백그라운드에서 클릭으로 들어오는 처리.
				if (isAppInForeground(getApplicationContext()) == false) {
					Log.e("GCM", "onMessage33");

					showNotification(context, decodedTitle, decodedMsg, imageUrl, action_url);
				}
			
	
		}

        Bundle extras = intent.getExtras();

        // Logs every extra by key and value.
        for (String key : extras.keySet()) {
            Log.e("GCM", "onMessage. " + key + " : " + extras.get(key).toString());
        }
		
		String action_type = intent.getStringExtra("action_type");	
    	
		// Badge is updated only for action type "A", in any case.
		if("A".equalsIgnoreCase(action_type)) {
			LorralioApplication.updateBadgeCount(this, "GCM_STATUS_UPDATE");
		}
		
		
	}

	/**
	 * Method called on Error
	 * */
	@Override
	protected void onError(Context context, String errorId) {
		Log.w("GCM", "onError!! " + errorId);
	}
	
	/*
	 * Rasie notification when received a message
	 */
	private void showNotification(Context context, String title, String msg, String imageUrl, String action_url) {
		try {

			// Tapping the notification opens Login with the link in the showUrl extra; CLEAR_TOP
			// removes activities above an existing Login instance.
			Intent intent = new Intent(GCMIntentService.this,Login.class);
			intent.putExtra("showUrl", action_url);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// The current time, cut to an int, is the request code, so each message gets its own
			// PendingIntent and FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
			// one.
			PendingIntent pendingIntent =
					PendingIntent.getActivity(GCMIntentService.this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			Bitmap bitmap = null;

			// The image is fetched synchronously in this call; a failed fetch leaves bitmap null
			// and the text layout is used.
			if(imageUrl != null && imageUrl.length() > 0) {

				URL url = null;
				try {
					url = new URL(imageUrl);
					bitmap = BitmapFactory.decodeStream((InputStream)url.getContent());
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

			NotificationManager notificationManager =
					(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder notificationBuilder;
			// From Android 8.0 a notification needs a channel; creating one whose id already
			// exists leaves the existing channel unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


				NotificationChannel mChannel = new NotificationChannel("notichannel", "notichannel", NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(mChannel);


				notificationBuilder = new NotificationCompat.Builder(this, mChannel.getId())
						.setSmallIcon(R.mipmap.ic_launcher)
						.setTicker(title)
						.setContentTitle(title)
						.setContentText(msg)
						.setAutoCancel(true)
						.setLargeIcon(icon).setSound(defaultSoundUri)
						.setContentIntent(pendingIntent)
						.setPriority(NotificationCompat.PRIORITY_MAX);


			} else {
				notificationBuilder = new NotificationCompat.Builder(this)
						.setSmallIcon(R.mipmap.ic_launcher)
						.setTicker(title)
						.setContentTitle(title)
						.setContentText(msg)
						.setAutoCancel(true)
						.setLargeIcon(icon).setSound(defaultSoundUri)
						.setContentIntent(pendingIntent)
						.setPriority(NotificationCompat.PRIORITY_MAX);
			}

			Notification notification;


			// With an image the big-picture style is applied, showing the message as summary text;
			// otherwise the big-text style shows the whole message.
			if(bitmap != null) {
				notification = new NotificationCompat.BigPictureStyle(
						notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)))
						.bigPicture(bitmap)
						.setBigContentTitle(title)
						.setSummaryText(msg)
						.build();

			}else{

				notification = new NotificationCompat.BigTextStyle(notificationBuilder)
						.bigText(msg)
						.setBigContentTitle(title)
						.setSummaryText("더 보기")
						.build();

			}

			//id of notification
			int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);

			// On Android 8.0 and later the service is also placed in the foreground with id 1
			// using the same notification.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForeground(1,notification);
			}
			//push the notification to bar
			notificationManager.notify(id, notification);

		} catch (Exception e) {
			// Any failure while building or posting is logged and no notification is shown.
			Log.e("GcmListener", "Exception is " + e.toString());
		}
	}

	private boolean isAppInForeground(Context context) {
		boolean isInForeground = false;
		ActivityManager activityManager =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the top task's activity. Newer Android versions report only this app's own tasks,
		// so this process must also have foreground importance.
		java.util.List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		java.util.List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// Both conditions must hold: the top task's activity belongs to this package and this
		// process reports foreground importance; an empty task list gives false.
		if(!tasks.isEmpty() && tasks.get(0).topActivity.getClassName().contains(context.getPackageName())) {
			// A null process list skips the loop, leaving the result false.
			for (int i = 0; processes != null && i < processes.size(); i++) {
				if (processes.get(i).pid == android.os.Process.myPid()) {
					isInForeground = processes.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}

		return isInForeground;
	}
	

}
