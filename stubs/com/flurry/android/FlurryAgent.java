package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics client, which is not served: it keeps count of the open
 * sessions and sends nothing.
 */
public final class FlurryAgent {

	private static int openSessions;

	public static synchronized void onStartSession(Context context, String apiKey) {
		// Ignores apiKey, unlike Flurry, which opens the session under that key.
		openSessions++;
	}

	public static synchronized void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
	}
}
