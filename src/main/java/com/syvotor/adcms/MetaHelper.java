/*
 * Static getters that read app and device facts from the Context, the Build constants, the Wi-Fi
 * and telephony services and the default time zone, keeping no state between calls. Null values
 * from Build, Wi-Fi and telephony become empty strings through orEmpty. The MAC, IMEI and IMSI
 * getters also catch any exception, such as a refused permission or a missing service, and return
 * an empty string. getAppVersionCode returns 0 when the package is not found.
 */
package com.syvotor.adcms;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.TimeZone;

/**
 * Device and app facts posted to the ad and push servers. A fact the device withholds, or a
 * permission it refuses, reads as an empty string.
 */
public class MetaHelper {

	public static String getAppName(Context ctx) {
		return ctx.getPackageName();
	}

	public static int getAppVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getPhoneBrand() {
		return orEmpty(Build.BRAND);
	}

	public static String getPhoneModel() {
		return orEmpty(Build.MODEL);
	}

	public static String getOsVersion(Context ctx) {
		return orEmpty(Build.VERSION.RELEASE);
	}

	public static String getMACAddress(Context ctx) {
		try {
			// A null service here throws a NullPointerException on the next line, which the catch
			// turns into an empty string.
			WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			return orEmpty(info.getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImei(Context ctx) {
		try {
			return orEmpty(telephony(ctx).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImsi(Context ctx) {
		try {
			return orEmpty(telephony(ctx).getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLanguage(Context ctx) {
		return ctx.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getTimeZone(Context ctx) {
		// The daylight flag is false, so this is the short standard-time name whatever the season;
		// getTimeZoneId gives the zone ID instead.
		return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
	}

	public static String getTimeZoneId(Context ctx) {
		return TimeZone.getDefault().getID();
	}

	private static TelephonyManager telephony(Context ctx) {
		return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
