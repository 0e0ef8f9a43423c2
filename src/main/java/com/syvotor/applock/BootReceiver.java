/*
 * Starts AppLockService on the broadcast it receives, unless "closelock" in the "applock"
 * preferences is true. It then shows the ShowNotification notice when "notification" is true or
 * unset. AppLockService.onCreate resets "closelock" to false.
 */
package com.syvotor.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syvotor.applock.util.ShowNotification;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences pre = context.getSharedPreferences("applock",
				Context.MODE_PRIVATE);
		boolean closeLock = pre.getBoolean("closelock", false);
		if(closeLock){
			return;
		}
		Intent it = new Intent(context, AppLockService.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(it);
		boolean noti = pre.getBoolean("notification", true);
			if(noti){
				ShowNotification notification = new ShowNotification(context);
				notification.showNotify();	
		}
	}

}
