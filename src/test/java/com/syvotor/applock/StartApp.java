/*
 * Resolves this package's launcher activity from the manifest, runs it through setup with the
 * server as HTTP proxy, and lets the main looper run what it queued. Then it prints the text of
 * each visible TextView in the window, depth first, and stops the server.
 */
package com.syvotor.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The start command, not a test: runs the manifest's launcher activity in Robolectric, with the
 * stand-in server as the HTTP proxy, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before the activity, so requests made during setup already reach it.
		StandInServer server = StandInServer.startAsProxy();
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
		// Runs work posted to the main looper during setup, so the printed screen includes it.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + info.activityInfo.name + " shows:");
		print(activity.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		// A view that is not visible is skipped with its whole subtree, even children marked
		// visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
