/*
 * Restarts AppLockService when the broadcast reports a package replacement whose data URI contains
 * this app's package name. The service is stopped first and started again only if "closelock" is
 * false. The notification is shown as well unless the "notification" setting is off.
 */
package com.syvotor.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syvotor.applock.util.ShowNotification;

public class PackagereplaceReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
			String data = intent.getData().toString();

			if (data != null && data.contains(context.getPackageName())) {
				context.stopService(new Intent(context, AppLockService.class));
				SharedPreferences pre = context.getSharedPreferences(
						"applock", Context.MODE_PRIVATE);

				boolean closeLock = pre.getBoolean("closelock", false);
				if (!closeLock) {
					context.startService(new Intent(context,
							AppLockService.class));
					boolean notify = pre.getBoolean("notification", true);
					if (notify)
						new ShowNotification(context).showNotify();
				}
			}
		}
	}

}
