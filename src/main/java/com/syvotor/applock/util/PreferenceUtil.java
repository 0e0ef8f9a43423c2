/*
 * Reads lock settings from the "applock" SharedPreferences file as static helpers, so callers pass
 * a context each time. Every boolean setting defaults to true when it has never been saved, and
 * the delay is stored as an index into a fixed table of durations.
 */
package com.syvotor.applock.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvotor.applock.constant.Constant;

public class PreferenceUtil {

	public static boolean getDelayLock(Context ctx) {
		SharedPreferences et = ctx
				.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE);
		boolean isDelayLock = et.getBoolean("delaylock",
				true);

		return isDelayLock;
	}

	public static long getDelayTime(Context ctx) {
		SharedPreferences et = ctx
				.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE);
		// The stored value is an index from 0 to 4, not a duration. For example, 2 maps to 60000
		// ms, and any index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		int interval = et.getInt("delaytime",
				0);
		long[] delaytimearray = new long[] { 15000L, 30000L, 60000L, 120000L,
				300000L };
		return delaytimearray[interval];
	}

	public static boolean screenLock(Context ctx) {
		SharedPreferences et = ctx
				.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE);
		boolean isScreenLock = et.getBoolean("screenlock",
				true);

		return isScreenLock;
	}

	public static boolean getNotifycation(Context ctx) {
		SharedPreferences et = ctx
				.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE);
		boolean isNotifycation = et.getBoolean("notification",
				true);

		return isNotifycation;
	}

	public static boolean getUninstall(Context ctx) {
		SharedPreferences et = ctx
				.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE);

		boolean isUninstall = et.getBoolean("protectself",
				true);

		return isUninstall;
	}

	public static boolean getLockType(Context ctx) {
		SharedPreferences et = ctx
				.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE);

		boolean isUninstall = et.getBoolean("protectself",
				true);

		return isUninstall;
	}

	public static boolean getVibrate(Context ctx) {
		SharedPreferences et = ctx
				.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE);

		boolean isVibrate = et.getBoolean("vibrate",
				true);

		return isVibrate;
	}

}
