package com.syvotor.applock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.syvotor.applock.constant.PreferenceProxy;
import com.syvotor.applock.db.DBOperate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the stand-in server as the JVM's HTTP proxy around each test, so that no request leaves
 * this machine, and gives the tests a few ways to drive the app.
 */
public abstract class AppTestSupport {

	protected StandInServer server;
	protected Context context;

	/** Each test is a fresh start of the app's process: its singletons begin empty. */
	@Before
	public void startServer() throws Exception {
		server = StandInServer.startAsProxy();
		context = RuntimeEnvironment.getApplication();
		// These names must match the private static fields. Renaming a field makes
		// getDeclaredField throw, and every test fails.
		clear(DBOperate.class, "helper");
		clear(PreferenceProxy.class, "instance");
		// Cleared so that a list left by one test is not seen by the next.
		AppLockService.list = null;
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected SharedPreferences prefs() {
		// Tests seed and read this preferences file directly, under this name.
		return context.getSharedPreferences("applock", Context.MODE_PRIVATE);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int... ids) {
		for (int id : ids) {
			View view = activity.findViewById(id);
			// performClick returns false when no listener is set, so a button left unwired fails
			// here and is not silently ignored.
			if (!view.performClick()) {
				fail("nothing handled the click on " + activity.getResources().getResourceEntryName(id));
			}
			idle();
		}
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms and drains the main looper between checks so posted callbacks run.
		// Gives up after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in 10 s");
			}
			Thread.sleep(20);
			idle();
		}
	}
}
