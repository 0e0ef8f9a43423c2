/*
 * Hosts the main tabbed screen as an ActivityGroup. The child activity for the checked bottom tab
 * runs through the local activity manager, and its window's decor view is placed into the
 * container layout. Choosing a tab first restyles all bottom buttons, then swaps the content and
 * logs an analytics event; the tools tab opens a store search instead of swapping content. On
 * creation the protected tab is shown and, unless "closelock" is set, AppLockService is started
 * with an optional notification.
 */
package com.syvotor.applock;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvotor.adcms.Ad;
import com.syvotor.applock.util.ShowNotification;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends ActivityGroup {

	private RadioGroup bottomTab;
	/**
	 * Static so that setTextCount can reach it without an instance; initView assigns it.
	 */
	public static TextView protectCount;
	public static TextView unProtectCount;
	private LinearLayout container;

	private Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ctx = this;
		initView();
		Ad ad = new Ad(this, "19");
		ad.showAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public void initView() {
		bottomTab = (RadioGroup) findViewById(R.id.activity_main_rg);
		bottomTab.setOnCheckedChangeListener(new BottomTabChangedListener());

		container = (LinearLayout) findViewById(R.id.container);

		protectCount = (TextView) findViewById(R.id.protect_count);
		unProtectCount = (TextView) findViewById(R.id.unprotect_count);

		// Shows the protected tab's content and styles its button without checking the radio
		// button, so the change listener does not fire here.
		changeTab(ProtectedActivity.class);
		changeBottomTab(R.id.activity_main_protected);

		SharedPreferences pre = getSharedPreferences("applock",
				Context.MODE_PRIVATE);

		// Notifications default to on and closelock defaults to off, so with no stored settings
		// the service runs and the notification appears.
		boolean notify = pre.getBoolean("notification", true);

		boolean closeLock = pre.getBoolean("closelock", false);
		if (!closeLock) {
			startService(new Intent(this, AppLockService.class));
			if (notify)
				new ShowNotification(this).showNotify();
		}
	}

	class BottomTabChangedListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int id) {
			changeBottomTab(id);
			switch (id) {
			case R.id.activity_main_protected:
				changeTab(ProtectedActivity.class);
				MobclickAgent.onEvent(ctx, "protected");
				break;
			case R.id.activity_main_unprotected:
				MobclickAgent.onEvent(ctx, "unprotected");
				changeTab(AllApps.class);
				break;
			case R.id.activity_main_setting:
				MobclickAgent.onEvent(ctx, "setting");
				changeTab(Settings.class);
				break;
			case R.id.activity_main_tools:
				MobclickAgent.onEvent(ctx, "tools");
				// Tools opens the store app instead of swapping content. On a device with nothing
				// to handle market: URIs, startActivity throws; the exception is caught and only
				// its stack trace is printed.
				Uri uri = Uri.parse("market://search?q=pub:\"DO+EASY+APPS\"");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	public void changeTab(Class<?> cls) {
		// The old view is removed first so the container holds one child's decor view at a time.
		// Each child is registered under its class's simple name in the local activity manager.
		container.removeAllViews();
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Window subActivity = getLocalActivityManager().startActivity(
				cls.getSimpleName(), intent);
		View view = subActivity.getDecorView();
		container.addView(view);
	}

	private void changeBottomTab(int index) {
		// Gathers the tab buttons in layout order. The button whose id equals index gets the
		// active background and its pressed icon, and the others get the normal background and
		// icon. Positions 0 to 3 each have their own icon pair; any child beyond position 3 only
		// has its background changed.
		RadioButton rbs[] = new RadioButton[bottomTab.getChildCount()];
		for (int i = 0, len = bottomTab.getChildCount(); i < len; i++) {
			rbs[i] = (RadioButton) bottomTab.getChildAt(i);
		}

		Resources res = getResources();

		for (int i = 0; i < rbs.length; i++) {
			if (index == rbs[i].getId()) {
				rbs[i].setBackgroundResource(R.drawable.bottom_tab_act);

				switch (i) {
				case 0:
					rbs[0].setCompoundDrawablesWithIntrinsicBounds(
							null,
							res.getDrawable(R.drawable.lcok_bottom_press),
							null, null);
					break;
				case 1:
					rbs[1].setCompoundDrawablesWithIntrinsicBounds(
							null,
							res.getDrawable(R.drawable.unlock_bottom_press),
							null, null);
					break;
				case 2:
					rbs[2]
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									res.getDrawable(R.drawable.settings_bottom_press),
									null, null);
					break;
				case 3:
					rbs[3].setCompoundDrawablesWithIntrinsicBounds(
							null,
							res.getDrawable(R.drawable.tools_bottom_press),
							null, null);
					break;
				}
			} else {
				rbs[i].setBackgroundResource(R.drawable.bottom_btnbg);
				switch (i) {
				case 0:
					rbs[0].setCompoundDrawablesWithIntrinsicBounds(null,
							res.getDrawable(R.drawable.lock_bottom_state),
							null, null);
					break;
				case 1:
					rbs[1]
							.setCompoundDrawablesWithIntrinsicBounds(null,
									res.getDrawable(R.drawable.unlock_bottom_state),
									null, null);
					break;
				case 2:
					rbs[2]
							.setCompoundDrawablesWithIntrinsicBounds(null,
									res.getDrawable(R.drawable.settings_bottom_state),
									null, null);
					break;
				case 3:
					rbs[3]
							.setCompoundDrawablesWithIntrinsicBounds(null,
									res.getDrawable(R.drawable.tools_bottom_state),
									null, null);
					break;
				}
			}
		}
	}

	/**
	 * Requires initView to have run first, because protectCount is null until then; only the
	 * protected count is updated.
	 */
	public static void setTextCount(int count) {

		protectCount.setText(count + "");

	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
