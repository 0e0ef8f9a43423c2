/*
 * Posts an ongoing notification that opens StartActivity when tapped, and cancelNotify removes it.
 * Both methods use R.string.app_name as the notification id, so a second showNotify replaces the
 * first, and cancelNotify removes that same one.
 */
package com.syvotor.applock.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.syvotor.applock.R;
import com.syvotor.applock.StartActivity;

public class ShowNotification {
	
	private Context context;
	
	public ShowNotification(Context context){
		this.context = context;
	}
	
	public void showNotify() {
		NotificationManager notimanager;
		notimanager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification notification = new Notification(R.drawable.icon, "",
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent mIntent = new Intent(Intent.ACTION_MAIN);
		mIntent.setClass(context, StartActivity.class);
		// CLEAR_TOP and the launcher category bring back an existing StartActivity instead of
		// stacking a new one on top.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		final PendingIntent contentIntent = PendingIntent.getActivity(
				context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, "", "", contentIntent);
		// This assignment replaces the earlier FLAG_AUTO_CANCEL, so the notification stays after
		// it is tapped and after the user clears notifications.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notimanager.notify(R.string.app_name,notification);
	}
	
	
	public void cancelNotify(){
		final NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(R.string.app_name);
	}
	
}
