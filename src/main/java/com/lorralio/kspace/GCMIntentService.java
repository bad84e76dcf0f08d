/*
 * Handles push messages from the GCM base service. onMessage URL-decodes the title, message and
 * action URL extras and, only when isAppInForeground reports false, hands them to
 * showNotification. It then logs every extra and may refresh the badge count. showNotification
 * builds a Login intent carrying the action URL, may download a picture, and posts a big-picture
 * or big-text notification. Registration, unregistration and errors are only logged.
 */
package com.lorralio.kspace;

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

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Set;

public class GCMIntentService extends GCMBaseIntentService{
	public GCMIntentService() {
	super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.e("GCM", "onMessage11");
		// Decoding and notifying happen only for the receive action; the extras logging and badge
		// check below run for any action.
		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {    
			Log.e("GCM", "onMessage22");
			String title = intent.getStringExtra("title");
			String msg = intent.getStringExtra("msg");
			String ticker = intent.getStringExtra("ticker");
			String decodedTitle = "";
			String decodedMsg = "";

			String imageUrl = intent.getStringExtra("imageUrl");
			String actionUrl = intent.getStringExtra("action_url");
			// Turning a missing action URL into an empty string lets the length check and the
			// decode below run without null checks.
			if (actionUrl == null) actionUrl = "";

			if ( actionUrl.length() > 0 && !actionUrl.contains("http://www.portal.example") ) {
				actionUrl = "http://www.portal.example" + actionUrl;
			}

			try {
				if (title != null) decodedTitle = URLDecoder.decode(title, "utf-8");
				if (msg != null) decodedMsg = URLDecoder.decode(msg, "utf-8");
				if (ticker != null) URLDecoder.decode(ticker, "utf-8");
				actionUrl = URLDecoder.decode(actionUrl, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				// A malformed percent escape in any field blanks both title and message; actionUrl
				// keeps its undecoded value because its assignment never completed.
				decodedTitle = "";
				decodedMsg = "";
				e.printStackTrace();
			}

			// While the user is looking at the app, no notification is posted for this message.
			if (!isAppInForeground(getApplicationContext())) {
				Log.e("GCM", "onMessage33");
				showNotification(context, decodedTitle, decodedMsg, imageUrl, actionUrl);
			}
		}
		final Bundle extras = intent.getExtras();
		final Set<String> keys = extras.keySet();
		for (final String key : keys) {
			Log.e("GCM", "onMessage. "+ key +" : "+extras.get(key).toString());
		}

		 String action_type = intent.getStringExtra("action_type");
   
		 // Comparing from the literal side means a missing action_type simply skips the badge
		 // update; "a" and "A" both trigger it.
		 if("A".equalsIgnoreCase(action_type)){
			 LorralioApplication.updateBadgeCount(GCMIntentService.this, "GCM_STATUS_UPDATE");
		   }
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.w("GCM", "onError!! " + errorId);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		if(!regId.equals("") || regId != null){
			Log.w("GCM", "onRegistered!! " + regId);
		}
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.w("GCM", "onUnregistered!! " + regId);
	}

	//////////////////////////////////////////////////////////////
	//
	//	notification
	//
	/////////////////////////////////////////////////////////////

	private void showNotification(final Context context, final String title, final String msg, final String imgUrl, String actionUrl) {
		// Any failure while building or posting is caught and logged, so it drops only this
		// notification and leaves onMessage running.
		try {
			
			Intent notifyintent = new Intent(this, Login.class);
			notifyintent.putExtra("showUrl", actionUrl);
			notifyintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// PendingIntents match on request code and intent, not extras, so a time-based request
			// code keeps FLAG_UPDATE_CURRENT from rewriting the showUrl of a notification already
			// in the tray.
			PendingIntent contentintent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notifyintent, PendingIntent.FLAG_UPDATE_CURRENT);
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			Bitmap bm = null;
			// The picture is fetched synchronously from imgUrl; on an IOException bm stays null
			// and the big-text layout is used instead.
			if (imgUrl != null && imgUrl.length() > 0) {
				try {
					URL url = new URL(imgUrl);
					bm = BitmapFactory.decodeStream((InputStream)url.getContent());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Bitmap largeIcon = (Bitmap)BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
			//alarm 생성을 위한 변수 선언s
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			NotificationCompat.Builder builder;
			// From API 26 a notification must name a channel, and creating the same channel id
			// again on each message is accepted by the platform.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel("notichannel", "notichannel", NotificationManager.IMPORTANCE_DEFAULT);
				manager.createNotificationChannel(channel);
				builder = new NotificationCompat.Builder(this, channel.getId())
				.setSmallIcon(R.mipmap.ic_launcher)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(msg)
				.setAutoCancel(true)
				.setLargeIcon(largeIcon)
				.setSound(alarmSound)
				.setContentIntent(contentintent)
				.setPriority(Notification.PRIORITY_MAX);
			} else {
				// Below API 26 the builder is created without a channel id.
				builder = new NotificationCompat.Builder(this) 
				.setSmallIcon(R.mipmap.ic_launcher)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(msg)
				.setAutoCancel(true)
				.setLargeIcon(largeIcon)
				.setSound(alarmSound)
				.setContentIntent(contentintent)
				.setPriority(Notification.PRIORITY_MAX);
			}
			//pending(대기)notification 화면
			Notification notification = null;

			// With a downloaded picture, the expanded view shows it with the message as summary;
			// otherwise the full message is shown as big text under a fixed summary label.
			if (bm != null) {
				notification = new NotificationCompat.BigPictureStyle(
						builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)))
                .bigPicture(bm)
                .setBigContentTitle(title)
                .setSummaryText(msg)
                .build();
			} else {
				notification = new NotificationCompat.BigTextStyle(builder)
						.bigText(msg)
						.setBigContentTitle(title)
						.setSummaryText("더 보기")
						.build();
			}
			// On API 26 and later the service is also promoted to the foreground with this
			// notification under id 1, besides the notify call below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		        startForeground(1, notification);
		    }
			//generate alarm가
			manager.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), notification);

		} catch (Exception e) {
			Log.e("GcmListener", "Exception is "+ e.toString());
		}
	}

	/**
	 * Compares the top task's activity class name with the package name; apps whose classes live
	 * in another package, or no task at all, count as background. Newer platforms list only the
	 * caller's own tasks, so the app's process must also have foreground importance.
	 */
	private boolean isAppInForeground(final Context context) {
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Requesting one task returns at most the top one, which is all the package check needs.
		java.util.List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks.isEmpty() || !tasks.get(0).topActivity.getClassName().contains(context.getPackageName())) return false;
		java.util.List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes == null) return false;
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// The first process entry with this app's pid decides the result; an importance below
			// foreground counts as background.
			if (process.pid == android.os.Process.myPid()) return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		// No entry for this pid means the app is treated as in the background.
		return false;
	}
}
