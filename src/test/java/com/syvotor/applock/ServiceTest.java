/*
 * Tests that run AppLockService under Robolectric, fake the foreground app through the
 * ActivityManager shadow's task list, and read which activities and services the app started from
 * the Application shadow. Locked packages go in through DBOperate. The service's polling threads
 * then start StartActivity with the package in "nowPackage". These threads run on their own, so
 * tests wait with waitUntil or drain starts in settle. The @After method destroys the service and
 * waits for its nested-class threads to end, so none runs into the next test. Boot and
 * package-replace broadcasts and ShowNotification are checked through started and stopped services
 * and the notification shadow.
 */
package com.syvotor.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.syvotor.applock.constant.Constant;
import com.syvotor.applock.db.DBOperate;
import com.syvotor.applock.util.ShowNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

/**
 * The lock service, its starts at boot and after an update, and its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends AppTestSupport {

	private ServiceController<AppLockService> service;

	/**
	 * Replaces the whole task list with one task whose top activity is in pkg, so each call moves
	 * a new app to the front.
	 */
	void front(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	AppLockService startService() {
		// Gives the package manager a MAIN/HOME activity in org.example.home, the same package the
		// unlock test later moves to the front.
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "org.example.home";
		home.activityInfo.name = "org.example.home.Home";
		shadowOf(context.getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		service = Robolectric.buildService(AppLockService.class, new Intent(context, AppLockService.class)).create()
				.startCommand(0, 1);
		return service.get();
	}

	Intent nextStarted() {
		// Idles first, so work the polling threads posted to the main looper has run and its
		// started activities are recorded.
		idle();
		return shadowOf((Application) context).getNextStartedActivity();
	}

	Intent awaitStart() throws Exception {
		final Intent[] started = new Intent[1];
		// A one-element array, because the lambda can only capture effectively final locals; it
		// keeps the intent the condition found.
		waitUntil(() -> (started[0] = nextStarted()) != null);
		return started[0];
	}

	/** Lets the polling threads run a few rounds and forgets what they started. */
	Intent settle() throws Exception {
		Thread.sleep(600);
		Intent last = null;
		// Drains every queued start and keeps the last, so the result is null only when nothing
		// was started.
		for (Intent next = nextStarted(); next != null; next = nextStarted()) {
			last = next;
		}
		return last;
	}

	/** Every test stops the service, and both its threads end with it. */
	@After
	public void stopService() throws Exception {
		if (service != null) {
			service.destroy();
			// destroy() only asks the threads to stop; this waits until no live thread of a class
			// nested in AppLockService remains.
			waitUntil(() -> {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if (thread.getClass().getName().startsWith(AppLockService.class.getName() + "$") && thread.isAlive()) {
						return false;
					}
				}
				return true;
			});
		}
	}

	@Test
	public void lockedAppAtTheFrontOpensTheLockScreenUntilUnlocked() throws Exception {
		DBOperate.getInstance(context).update("com.android.mms");
		front("com.android.mms");
		startService();
		Intent lock = awaitStart();
		assertEquals(StartActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals("com.android.mms", lock.getStringExtra("nowPackage"));
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK, lock.getFlags());

		// The password typed below must match the stored "pwd".
		prefs().edit().putString("pwd", "4711").putString("safeans", "rex").commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class, lock).setup().get();
		LockScreenTest.type(start, "4711");
		settle();
		assertNull(settle());

		front("org.example.home");
		settle();
		front("com.android.mms");
		assertEquals("com.android.mms", awaitStart().getStringExtra("nowPackage"));
	}

	@Test
	public void unlockedAppsAndThisAppOpenNothing() throws Exception {
		// Neither a locked package that is not at the front nor this app's own package at the
		// front starts anything.
		DBOperate.getInstance(context).update("com.android.mms");
		front("org.example.notes");
		startService();
		assertNull(settle());
		front(context.getPackageName());
		assertNull(settle());
	}

	@Test
	public void screenOnChecksTheFrontAppAtOnce() throws Exception {
		DBOperate.getInstance(context).update("com.android.mms");
		front("com.android.mms");
		AppLockApplication app = (AppLockApplication) context;
		// Marking the locked app as the last package and already checked keeps polling from
		// starting anything. Then screen-on alone must start the lock screen, read without
		// waiting, with NEW_TASK only.
		app.setLastPackage("com.android.mms");
		app.setChecked(true);
		startService();
		assertNull(settle());
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Intent lock = nextStarted();
		assertEquals("com.android.mms", lock.getStringExtra("nowPackage"));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, lock.getFlags());
	}

	@Test
	public void screenOffThenStopEndsTheWaitingThread() throws Exception {
		// No assertion: the test passes when the @After stop ends the thread left waiting after
		// screen-off.
		front("org.example.notes");
		startService();
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		Thread.sleep(300);
	}

	@Test
	public void moreAndRateBroadcastsOpenTheMarket() throws Exception {
		front("org.example.notes");
		startService();
		// MORE opens a market search, and RATE opens this package's market page and sets the last
		// package to the market app.
		context.sendBroadcast(new Intent(Constant.MORE));
		Intent more = nextStarted();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertTrue(more.getData().toString().startsWith("market://search"));
		context.sendBroadcast(new Intent(Constant.RATE));
		assertEquals("market://details?id=" + context.getPackageName(), nextStarted().getData().toString());
		assertEquals("com.android.vending", ((AppLockApplication) context).getLastPackage());
	}

	@Test
	public void checkWaitsForTheListLockAndSeesPackagesLockedMeanwhile() throws Exception {
		front("org.example.notes");
		AppLockService lockService = startService();
		// A package locked after the service started is still in its static list. While
		// setListLock(true) is on, startCheck starts nothing. Once it is cleared, the same check
		// starts the lock screen at once, and polling sees the app too.
		DBOperate.getInstance(context).update("com.android.mms");
		assertEquals(1, AppLockService.list.size());
		lockService.setListLock(true);
		lockService.startCheck("com.android.mms");
		assertNull(nextStarted());
		lockService.setListLock(false);
		lockService.startCheck("com.android.mms");
		assertEquals("com.android.mms", nextStarted().getStringExtra("nowPackage"));
		front("com.android.mms");
		assertEquals("com.android.mms", awaitStart().getStringExtra("nowPackage"));
	}

	NotificationManager notifications() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	String startedService() {
		Intent next = shadowOf((Application) context).getNextStartedService();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void bootStartsTheServiceAndNotificationUnlessClosed() {
		// Boot starts the service and shows the notification. With "notification" false it only
		// starts the service. With "closelock" true it does neither, even when "notification" is
		// true.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(AppLockService.class.getName(), startedService());
		assertEquals(1, shadowOf(notifications()).size());

		// Clears the first boot's notification, so the count below reflects only the second boot.
		new ShowNotification(context).cancelNotify();
		prefs().edit().putBoolean("notification", false).commit();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(AppLockService.class.getName(), startedService());
		assertEquals(0, shadowOf(notifications()).size());

		prefs().edit().putBoolean("closelock", true).putBoolean("notification", true).commit();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(startedService());
		assertEquals(0, shadowOf(notifications()).size());
	}

	/** Delivers to the receiver the manifest names; Robolectric's broadcasts skip filters with data. */
	void deliver(Intent intent) throws Exception {
		// Takes the first receiver matching the intent with its data, builds it from its class
		// name and calls onReceive directly.
		ResolveInfo receiver = context.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
		((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(context, intent);
		idle();
	}

	@Test
	public void updateOfThisPackageRestartsTheService() throws Exception {
		// Replacing another package starts nothing. Replacing this one stops and restarts the
		// service and shows the notification, unless "closelock" is set.
		deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:org.example.notes")));
		assertNull(startedService());

		Intent own = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + context.getPackageName()));
		deliver(own);
		assertEquals(AppLockService.class.getName(),
				shadowOf((Application) context).getNextStoppedService().getComponent().getClassName());
		assertEquals(AppLockService.class.getName(), startedService());
		assertEquals(1, shadowOf(notifications()).size());

		prefs().edit().putBoolean("closelock", true).commit();
		deliver(own);
		assertNull(startedService());
	}

	@Test
	public void notificationOpensTheLockScreenAndIsCancelled() {
		ShowNotification show = new ShowNotification(context);
		show.showNotify();
		// The notification's id is R.string.app_name; its content intent opens StartActivity, and
		// cancelNotify removes it.
		Notification notification = shadowOf(notifications()).getNotification(R.string.app_name);
		assertNotNull(notification);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
		show.cancelNotify();
		assertNull(shadowOf(notifications()).getNotification(R.string.app_name));
	}
}
