/*
 * Robolectric tests of MainActivity, its tab activities and the Settings rows, run against a
 * package manager seeded with launcher entries by install. openMain registers four launcher
 * activities from three packages and locks com.android.mms in the table. It then starts
 * MainActivity and waits until the unlocked count reads 3, since the lists load on other threads.
 * Tests act through list item clicks, row buttons, dialogs and settings rows. They check the lock
 * table, the static lists and counters, the stored preferences, the notifications and the started
 * or stopped service.
 */
package com.syvotor.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvotor.applock.bean.CustomInfo;
import com.syvotor.applock.constant.PreferenceProxy;
import com.syvotor.applock.db.DBOperate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The main screen, its two app lists and its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

	/**
	 * Adds one launcher ResolveInfo; the label is set as nonLocalizedLabel so label() can read it
	 * back without resources.
	 */
	void install(String pkg, String activity, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = activity;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		info.nonLocalizedLabel = label;
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, info);
	}

	MainActivity openMain() throws Exception {
		install("com.android.mms", "com.android.mms.Compose", "Messages");
		install("org.example.notes", "org.example.notes.Main", "Notes");
		install("org.example.maps", "org.example.maps.Map", "Maps");
		// Two launcher activities in one package give two rows, Maps and Places, so the unlocked
		// rows are Notes, Maps and Places, which makes 3.
		install("org.example.maps", "org.example.maps.Places", "Places");
		DBOperate.getInstance(context).update("com.android.mms");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The count is a static TextView on MainActivity, and it reaches 3 only once the app lists
		// have loaded.
		waitUntil(() -> MainActivity.unProtectCount.getText().toString().equals("3"));
		return main;
	}

	/**
	 * Checking a radio button switches the hosted tab; the tab's activity is fetched from the
	 * LocalActivityManager by its simple class name.
	 */
	static Activity tab(MainActivity main, int radio, Class<?> cls) {
		((RadioButton) main.findViewById(radio)).setChecked(true);
		idle();
		return main.getLocalActivityManager().getActivity(cls.getSimpleName());
	}

	static String label(CustomInfo info) {
		return info.getRes().nonLocalizedLabel.toString();
	}

	static ArrayList<String> labels(java.util.List<CustomInfo> list) {
		ArrayList<String> names = new ArrayList<String>();
		for (CustomInfo info : list) {
			names.add(label(info));
		}
		return names;
	}

	/**
	 * Returns the drawable resource, such as btn_on or btn_off, of the first ImageView in the
	 * given row of setting_father, or 0 if the row has none.
	 */
	static int switchOf(Settings settings, int row) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.setting_father)).getChildAt(row);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof ImageView) {
				return shadowOf(((ImageView) layout.getChildAt(i)).getDrawable()).getCreatedFromResId();
			}
		}
		return 0;
	}

	static void clickRow(Settings settings, int row) {
		((ViewGroup) settings.findViewById(R.id.setting_father)).getChildAt(row).performClick();
		idle();
	}

	static void pickInDialog(int position) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf((ListView) dialog.findViewById(R.id.dialog_listView)).performItemClick(position);
		idle();
	}

	NotificationManager notifications() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void mainScreenLoadsTabsCountsServiceAndTools() throws Exception {
		MainActivity main = openMain();
		assertEquals("1", MainActivity.protectCount.getText().toString());
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.container)).getChildCount());
		ProtectedActivity locked = (ProtectedActivity) main.getLocalActivityManager().getActivity("ProtectedActivity");
		assertEquals(1, ((ListView) locked.findViewById(R.id.protected_apps)).getAdapter().getCount());
		// With closelock unset, opening the main screen starts the lock service and posts one
		// notification.
		assertEquals(AppLockService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertEquals(1, shadowOf(notifications()).size());

		assertTrue(tab(main, R.id.activity_main_unprotected, AllApps.class) instanceof AllApps);
		assertTrue(tab(main, R.id.activity_main_setting, Settings.class) instanceof Settings);
		((RadioButton) main.findViewById(R.id.activity_main_tools)).setChecked(true);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market", market.getData().getScheme());
	}

	@Test
	public void closedLockStartsNoServiceFromTheMainScreen() throws Exception {
		// closelock true turns locking off, so there is no service and no notification.
		prefs().edit().putBoolean("closelock", true).commit();
		MainActivity main = openMain();
		assertNull(shadowOf(main).getNextStartedService());
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void lockedAppIsUnlockedThroughItsDialog() throws Exception {
		MainActivity main = openMain();
		// Seeds the service's static package list so the test can watch the dialog remove the
		// package from it.
		AppLockService.list = DBOperate.getInstance(context).query();
		ProtectedActivity locked = (ProtectedActivity) main.getLocalActivityManager().getActivity("ProtectedActivity");
		ListView list = (ListView) locked.findViewById(R.id.protected_apps);
		assertEquals(new ArrayList<String>(java.util.Arrays.asList("Messages")), labels(ProtectedActivity.protectedApps));
		assertFalse(labels(ProtectedActivity.unprotectedApps).contains("App Lock"));

		shadowOf(list).performItemClick(0);
		// Cancel keeps the app locked.
		ShadowDialog.getLatestDialog().findViewById(R.id.update_cancel).performClick();
		assertTrue(DBOperate.getInstance(context).isLocked("com.android.mms"));

		shadowOf(list).performItemClick(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Messages", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		// Confirming removes the package from the table, the service list, the locked list, its
		// adapter and the count, and adds it to the unlocked list.
		dialog.findViewById(R.id.update_ok).performClick();
		idle();
		assertFalse(DBOperate.getInstance(context).isLocked("com.android.mms"));
		assertTrue(AppLockService.list.isEmpty());
		assertTrue(ProtectedActivity.protectedApps.isEmpty());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("0", MainActivity.protectCount.getText().toString());
		assertTrue(labels(ProtectedActivity.unprotectedApps).contains("Messages"));
	}

	@Test
	public void tappingAnUnlockedAppLocksItsWholePackage() throws Exception {
		MainActivity main = openMain();
		AppLockService.list = DBOperate.getInstance(context).query();
		AllApps all = (AllApps) tab(main, R.id.activity_main_unprotected, AllApps.class);
		ListView list = (ListView) all.findViewById(R.id.protected_apps);
		int maps = labels(ProtectedActivity.unprotectedApps).indexOf("Maps");
		// Locking Maps locks the whole org.example.maps package, which takes Places off the
		// unlocked list as well. The table gains one entry (2 in all), while the locked count
		// rises by two rows to 3.
		shadowOf(list).performItemClick(maps);

		assertTrue(DBOperate.getInstance(context).isLocked("org.example.maps"));
		assertEquals(2, AppLockService.list.size());
		assertEquals(java.util.Arrays.asList("Notes"), labels(ProtectedActivity.unprotectedApps));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("3", MainActivity.protectCount.getText().toString());
	}

	@Test
	public void rowButtonLocksAtOnceAndAsksBeforeUnlocking() throws Exception {
		MainActivity main = openMain();
		AllApps all = (AllApps) tab(main, R.id.activity_main_unprotected, AllApps.class);
		ListView list = (ListView) all.findViewById(R.id.protected_apps);
		int notes = labels(ProtectedActivity.unprotectedApps).indexOf("Notes");
		// The lock button inside an adapter-built row locks at once, with no dialog.
		list.getAdapter().getView(notes, null, list).findViewById(R.id.app_lock).performClick();
		assertTrue(DBOperate.getInstance(context).isLocked("org.example.notes"));
		assertEquals("2", MainActivity.protectCount.getText().toString());

		ProtectedActivity locked = (ProtectedActivity) main.getLocalActivityManager().getActivity("ProtectedActivity");
		ListView lockedList = (ListView) locked.findViewById(R.id.protected_apps);
		// The adapter is refreshed by hand with the static list before a row view for Notes is
		// built from it.
		ProtectedActivity.lockedAdapter.updateData(ProtectedActivity.protectedApps);
		int row = labels(ProtectedActivity.protectedApps).indexOf("Notes");
		// The same button on the locked list only opens a confirm dialog; the package stays locked
		// until OK is pressed.
		lockedList.getAdapter().getView(row, null, lockedList).findViewById(R.id.app_lock).performClick();
		assertTrue(DBOperate.getInstance(context).isLocked("org.example.notes"));
		ShadowDialog.getLatestDialog().findViewById(R.id.update_ok).performClick();
		assertFalse(DBOperate.getInstance(context).isLocked("org.example.notes"));
		assertEquals("1", MainActivity.protectCount.getText().toString());
	}

	@Test
	public void togglingAPackageTwiceLeavesItUnlocked() {
		// update toggles: the first call adds the package, the second removes it, which leaves the
		// table empty.
		DBOperate ope = DBOperate.getInstance(context);
		ope.update("org.example.notes");
		assertTrue(ope.isLocked("org.example.notes"));
		ope.update("org.example.notes");
		assertFalse(ope.isLocked("org.example.notes"));
		assertTrue(ope.query().isEmpty());
	}

	@Test
	public void settingsRowsStoreShowAndAct() throws Exception {
		MainActivity main = openMain();
		Settings settings = (Settings) tab(main, R.id.activity_main_setting, Settings.class);
		PreferenceProxy proxy = PreferenceProxy.getInstance(context);
		// Clears the activities started so far, so later checks see only those the settings rows
		// start.
		shadowOf(main).clearNextStartedActivities();

		// Row 0 is the master switch, and on means closelock false. Turning it off stops the
		// service and clears the notification and the proxy's lock flag; turning it on restarts
		// the service and the notification.
		clickRow(settings, 0);
		assertTrue(prefs().getBoolean("closelock", false));
		assertEquals(R.drawable.btn_off, switchOf(settings, 0));
		assertEquals("Off", ((TextView) settings.findViewById(R.id.textOnOff)).getText().toString());
		assertEquals(AppLockService.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, shadowOf(notifications()).size());
		assertFalse(proxy.isLock());
		clickRow(settings, 0);
		assertFalse(prefs().getBoolean("closelock", true));
		assertEquals(R.drawable.btn_on, switchOf(settings, 0));
		assertEquals(1, shadowOf(notifications()).size());
		assertEquals(AppLockService.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());

		// Row 1 switches delaylock, and while it is off row 2 (the delay time) is disabled; it is
		// switched back on before row 2 is used.
		clickRow(settings, 1);
		assertFalse(prefs().getBoolean("delaylock", true));
		assertEquals(R.drawable.btn_off, switchOf(settings, 1));
		assertFalse(((ViewGroup) settings.findViewById(R.id.setting_father)).getChildAt(2).isEnabled());
		assertFalse(proxy.isDelaylock());
		clickRow(settings, 1);

		clickRow(settings, 2);
		// Choice 2 is stored as delaytime 2, read by the proxy as 60000 ms and shown as "1
		// minute".
		pickInDialog(2);
		assertEquals(2, prefs().getInt("delaytime", 0));
		assertEquals(60000L, proxy.getDelaymillon());
		TextView delay = (TextView) ((ViewGroup) ((ViewGroup) settings.findViewById(R.id.setting_father)).getChildAt(2)).getChildAt(1);
		assertEquals("1 minute", delay.getText().toString());

		// Preference keys of the plain on/off rows, indexed by row; the nulls mark rows 0 to 2, 6
		// and 7, which are handled separately. One click from the default turns each of these rows
		// off.
		String[] keys = { null, null, null, "screenlock", "notification", "protectself", null, null, "pathvisiable", "vibrate" };
		for (int row : new int[] { 3, 4, 5, 8, 9 }) {
			clickRow(settings, row);
			assertFalse(keys[row], prefs().getBoolean(keys[row], true));
			assertEquals(keys[row], R.drawable.btn_off, switchOf(settings, row));
		}
		assertEquals(0, shadowOf(notifications()).size());
		assertFalse(proxy.isScreenofflock() || proxy.isNotify() || proxy.isProtectuninstall() || proxy.isVibration());

		clickRow(settings, 7);
		Intent change = shadowOf(settings).getNextStartedActivity();
		assertEquals(ChangePwd.class.getName(), change.getComponent().getClassName());
		// Settings passes an extras bundle, which makes ChangePwd ask for the old code first.
		assertTrue(change.getExtras() != null);

		// Row 6 picks the lock type. Choice 1 with no pattern stored opens PicPwdActivity to draw
		// one, and changelock is true in the meantime.
		clickRow(settings, 6);
		pickInDialog(1);
		assertEquals(PicPwdActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prefs().getBoolean("changelock", false));

		// With a pattern stored, the same choice switches straight to pattern mode: changelock
		// becomes false, no activity starts, and row 7 then opens the pattern editor instead of
		// ChangePwd.
		prefs().edit().putString("picpwd", "0124").commit();
		clickRow(settings, 6);
		pickInDialog(1);
		assertFalse(prefs().getBoolean("changelock", true));
		TextView type = (TextView) ((ViewGroup) ((ViewGroup) settings.findViewById(R.id.setting_father)).getChildAt(6)).getChildAt(1);
		assertEquals("Current:Pattern lock", type.getText().toString());
		assertNull(shadowOf(settings).getNextStartedActivity());
		clickRow(settings, 7);
		assertEquals(PicPwdActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsShowTheStoredStatesAgainOnResume() {
		// Settings is built on its own, outside MainActivity.
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		Settings settings = controller.get();
		assertEquals(R.drawable.btn_on, switchOf(settings, 9));
		prefs().edit().putBoolean("vibrate", false).putBoolean("closelock", true).putBoolean("delaylock", false).commit();
		// Resume reads the preferences again, so values changed while paused show on the switches.
		controller.pause().resume();
		assertEquals(R.drawable.btn_off, switchOf(settings, 9));
		assertEquals(R.drawable.btn_off, switchOf(settings, 0));
		assertEquals("Off", ((TextView) settings.findViewById(R.id.textOnOff)).getText().toString());
		assertFalse(((ViewGroup) settings.findViewById(R.id.setting_father)).getChildAt(2).isEnabled());
	}
}
