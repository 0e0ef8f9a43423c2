package com.syvotor.applock;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host support: on SDK 35 LocalActivityManager, which MainActivity's tabs use, asks this class
 * about each intent and throws under Robolectric. No intent of this app is a sandbox intent.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Answering false means no intent is treated as a sandbox intent, so the tabs open without
		// the throw.
		return false;
	}
}
