/*
 * Runs the app-lock settings screen, with one row per option under setting_father. Each time the
 * screen resumes it reads the "applock" shared preferences and paints each row's switch image or
 * label. A click on a row flips or picks a value, commits it, updates that row and mirrors the
 * change through PreferenceProxy; some rows also start or stop AppLockService or show or cancel
 * the notification. Rows are addressed by their position in layouts, so findViews must run before
 * initViewState or any click. The choice dialogs list their options through ItemAdapter, which
 * marks the current choice.
 */
package com.syvotor.applock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvotor.adcms.Ad;
import com.syvotor.applock.constant.Constant;
import com.syvotor.applock.constant.PreferenceProxy;
import com.syvotor.applock.util.ShowNotification;

public class Settings extends Activity {
	/**
	 * Filled in findViews in child order, so each index is tied to a setting: 0 close lock, 1
	 * delay lock, 2 delay time, 3 screen lock, 4 notification, 5 protect self, 6 lock type, 7
	 * change password, 8 path visible, 9 vibrate, 10 no action.
	 */
	private RelativeLayout[] layouts = null;
	private SharedPreferences pre = null;
	/**
	 * 300 dp in pixels, shared by both choice dialogs; at density 2.0 this is 600 px.
	 */
	private int dialogWidth = 0;
	private Button delayBtn = null;
	private TextView delayText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		findViews();

		pre = getSharedPreferences("applock", MODE_PRIVATE);
		dialogWidth = (int) (ProtectedActivity.getDensity(this) * 300);
		Ad ad = new Ad(this, "23");
		ad.showAd();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Repaints on every resume, so changes made in ChangePwd or PicPwdActivity show when the
		// user comes back.
		initViewState();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	private void findViews() {
		delayText = (TextView) this.findViewById(R.id.setting_time_lock);
		delayBtn = (Button) this.findViewById(R.id.settings_btn_lockscreen);

		LinearLayout father = (LinearLayout) this
				.findViewById(R.id.setting_father);
		layouts = new RelativeLayout[11];
		
		ClickListener listener = new ClickListener();
		int j = 0;
		int len = father.getChildCount();
		// A child that is not a RelativeLayout throws ClassCastException, which is caught, and j
		// does not advance. For children Row, Divider, Row, the rows land in layouts[0] and
		// layouts[1]. A twelfth row would overflow the array and is dropped the same way.
		for (int i = 0; i < len; i++) {
			try {
				layouts[j] = (RelativeLayout) father.getChildAt(i);
				layouts[j].setOnClickListener(listener);
				j++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the display scale factor (1.0 at 160 dpi), used to turn dp sizes into pixels.
	 */
	public static float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}

	// Sets the switch image on the first ImageView child of the layout.
	public void changeView(RelativeLayout layout, boolean state) {
		int len = layout.getChildCount();
		
		// Each child is cast to ImageView; a failed cast is caught and the loop moves on. The
		// first child that casts gets the image, then break stops the loop. If no child is an
		// ImageView, nothing changes.
		for (int i = 0; i < len; i++) {
			try {
				ImageView imv = (ImageView) layout.getChildAt(i);
				
				if (state)
					imv.setImageResource(R.drawable.btn_on);
				else
					imv.setImageResource(R.drawable.btn_off);
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads each stored setting, with its default, and paints its row. Rows 2 and 6 get text
	 * instead of a switch, and rows 7 and 10 are not painted.
	 */
	public void initViewState() {
		// closelock
		boolean state = pre.getBoolean("closelock", false);
		// closelock true means the lock is turned off, so the switch shows the inverse.
		changeView(layouts[0], !state);
		TextView textOnOff = (TextView) findViewById(R.id.textOnOff);
		if (!state) {
			textOnOff.setText(R.string.on);
		} else {
			textOnOff.setText(R.string.off);
		}

		// delaylock
		state = pre.getBoolean("delaylock", true);
		changeView(layouts[1], state);
		// When delay lock is off, the delay-time row is greyed out and disabled.
		changeDelay(state);

		// screenlock
		state = pre.getBoolean("screenlock", true);
		changeView(layouts[3], state);

		// delaytime
		int delayTime = pre.getInt("delaytime", 0);
		// The stored value is an index from 0 to 4 into the five delay labels.
		setDelayTime(delayTime);

		// notification
		state = pre.getBoolean("notification", true);
		changeView(layouts[4], state);

		// protectself
		state = pre.getBoolean("protectself", true);
		changeView(layouts[5], state);

		// vibrate
		state = pre.getBoolean("vibrate", true);
		changeView(layouts[9], state);

		// lock type
		state = pre.getBoolean("changelock", true);
		setLockType(state);

		// path visable
		state = pre.getBoolean("pathvisiable", true);
		changeView(layouts[8], state);

	}

	void changeDelay(boolean state) {
		// Grey background and 0xff666666 text mark the disabled state; the selector background and
		// black text restore the enabled one.
		if (!state) {
			layouts[2].setEnabled(false);
			layouts[2]
					.setBackgroundResource(R.drawable.gray_bg);
			delayText.setTextColor(0xff666666);
			delayBtn.setBackgroundResource(R.drawable.more_state_enable);
		} else {
			layouts[2].setEnabled(true);
			layouts[2]
					.setBackgroundResource(R.drawable.settingsitem_selector);
			delayText.setTextColor(0xff000000);
			delayBtn.setBackgroundResource(R.drawable.more_state);
		}
	}
	
	void setDelayTime(int delayIndex) {
		String[] timesText = new String[] { getString(R.string.sound15),
				getString(R.string.sound30), getString(R.string.minute1),
				getString(R.string.minute2), getString(R.string.minute5) };
		// Child 1 of the delay-time row holds its label; index 2, for example, shows the minute1
		// string.
		TextView textView = (TextView) layouts[2].getChildAt(1);
		textView.setText(timesText[delayIndex]);
	}
	
	void setLockType(boolean state) {
		TextView tv = (TextView) layouts[6].getChildAt(1);
		String type;
		if (state) {
			type = getString(R.string.digital_lock);
		} else {
			// The picture label is used only if a stored picture password is found, with
			// Constant.PIC_PWD_DEF as the default. Otherwise the label falls back to digital and
			// changelock is written back as true, so the preference matches the label.
			if (pre.getString("picpwd", Constant.PIC_PWD_DEF) != null) {
				type = getString(R.string.pic_lock);
			} else {
				type = getString(R.string.digital_lock);
				Editor editor = pre.edit();
				editor.putBoolean("changelock", true);
				editor.commit();
			}
		}
		// The label reads as the "current" string, a colon, then the lock type.
		tv.setText(getString(R.string.current) + ":" + type);
	}

	/**
	 * Matches the clicked view against each layouts entry by reference and runs that row's branch.
	 */
	class ClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			PreferenceProxy pp = PreferenceProxy.getInstance(Settings.this);
			// close lock
			if (v == layouts[0]) {
				// Child 2 of the close-lock row is its on/off summary text.
				TextView summary = (TextView) layouts[0].getChildAt(2);
				boolean state = pre.getBoolean("closelock", false);
				if (!state) {
					Editor edit = pre.edit();
					edit.putBoolean("closelock", true);
					edit.commit();
					changeView(layouts[0], false);

					ShowNotification notification = new ShowNotification(Settings.this);
					notification.cancelNotify();
					summary.setText(R.string.off);
					stopService(new Intent(Settings.this, AppLockService.class));
				} else {
					Editor edit = pre.edit();
					edit.putBoolean("closelock", false);
					edit.commit();
					startService(new Intent(Settings.this, AppLockService.class));
					changeView(layouts[0], true);
					boolean notificationBtnState = pre.getBoolean(
							"notification", true);
					// When the lock is turned back on, the notification is shown only if the
					// notification setting is on.
					if (notificationBtnState) {
						ShowNotification notification = new ShowNotification(Settings.this);
						notification.showNotify();
					}
					summary.setText(R.string.on);
					startService(new Intent(Settings.this, AppLockService.class));
				}
				// The argument is the old closelock value, which equals the new "lock enabled"
				// state. If closelock was false, the lock was on and is now off, so setLock(false)
				// is passed.
				pp.setLock(state);
			}// close lock button

			// delay lock
			else if (v == layouts[1]) {
				boolean state = pre.getBoolean("delaylock", true);
				if (state) {
					Editor edit = pre.edit();
					edit.putBoolean("delaylock", false);
					edit.commit();
					changeView(layouts[1], false);

					// Besides the switch, this branch also enables or disables the delay-time row
					// and its button, as changeDelay does on resume.
					layouts[2].setEnabled(false);
					layouts[2]
							.setBackgroundResource(R.drawable.gray_bg);
					delayBtn.setEnabled(false);
					delayBtn.setBackgroundResource(R.drawable.more_state_enable);
					delayText.setTextColor(0xff666666);
				} else {
					Editor edit = pre.edit();
					edit.putBoolean("delaylock", true);
					edit.commit();
					changeView(layouts[1], true);

					layouts[2].setEnabled(true);
					layouts[2]
							.setBackgroundResource(R.drawable.settingsitem_selector);
					delayBtn.setEnabled(true);
					delayBtn.setBackgroundResource(R.drawable.more_state);
					delayText.setTextColor(0xff000000);
				}
				
				// The proxy receives the new value, the inverse of the value read before the
				// click.
				pp.setDelaylock(!state);
			}// delay lock button

			// delay time
			else if (v == layouts[2]) {
				final int selected = pre.getInt("delaytime", 0);
				String[] array = new String[] { getString(R.string.sound15),
						getString(R.string.sound30),
						getString(R.string.minute1),
						getString(R.string.minute2),
						getString(R.string.minute5) };

				// The dialog's radio mark starts on the stored delay index.
				ItemAdapter adapters = new ItemAdapter(array, selected);

				LayoutInflater li = LayoutInflater.from(Settings.this);
				LinearLayout layout = (LinearLayout) li.inflate(
						R.layout.dialogui, null);

				ListView listView = (ListView) layout
						.findViewById(R.id.dialog_listView);
				listView.setAdapter(adapters);

				AlertDialog ad = new AlertDialog.Builder(Settings.this)
						.create();

				// The custom view is set on the window after show(), so it replaces the dialog's
				// own content; the width is then fixed and the height wraps the list.
				ad.show();
				Window window = ad.getWindow();
				window.setContentView(layout);
				window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Editor edit = pre.edit();
						// The list position is stored as the index that setDelayTime reads.
						edit.putInt("delaytime", position);
						edit.commit();

						String[] timesText = new String[] {
								getString(R.string.sound15),
								getString(R.string.sound30),
								getString(R.string.minute1),
								getString(R.string.minute2),
								getString(R.string.minute5) };
						
						// set time
						PreferenceProxy pp = PreferenceProxy.getInstance(Settings.this);
						// These run parallel to the labels in milliseconds; position 3 gives
						// 120000 ms, two minutes, which matches minute2.
						long[] times = new long[]{15000, 30000, 60000, 120000, 300000};
						pp.setDelaymillon(times[position]);

						TextView textView = (TextView) layouts[2].getChildAt(1);
						textView.setText(timesText[position]);
						// Closes the dialog once the choice is saved and the label updated.
						ad.cancel();
					}

				});

			} // delay time end

			// screen lock
			else if (v == layouts[3]) {
				boolean state = pre.getBoolean("screenlock", true);
				if (state) {
					Editor edit = pre.edit();
					edit.putBoolean("screenlock", false);
					edit.commit();
					changeView(layouts[3], false);
				} else {
					Editor edit = pre.edit();
					edit.putBoolean("screenlock", true);
					edit.commit();
					changeView(layouts[3], true);
				}
				
				// Passes the new screen-lock value to the proxy.
				pp.setScreenofflock(!state);
			} // screen lock btn

			// show notification
			else if (v == layouts[4]) {
				boolean state = pre.getBoolean("notification", true);
				if (state) {
					Editor edit = pre.edit();
					edit.putBoolean("notification", false);
					edit.commit();
					changeView(layouts[4], false);
					ShowNotification notification = new ShowNotification(Settings.this);
					notification.cancelNotify();
				} else {
					Editor edit = pre.edit();
					edit.putBoolean("notification", true);
					edit.commit();
					changeView(layouts[4], true);
					// Shows the notification only while the lock itself is on (closelock false).
					boolean btnState = pre.getBoolean("closelock",
							false);
					if (!btnState) {
						ShowNotification notification = new ShowNotification(Settings.this);
						notification.showNotify();
					}
				}
				
				pp.setNotify(!state);
			}// notification end

			// protect self
			else if (v == layouts[5]) {
				boolean state = pre.getBoolean("protectself", true);
				if (state) {
					Editor edit = pre.edit();
					edit.putBoolean("protectself", false);
					edit.commit();
					changeView(layouts[5], false);
				} else {
					Editor edit = pre.edit();
					edit.putBoolean("protectself", true);
					edit.commit();
					changeView(layouts[5], true);
				}
				
				pp.setProtectuninstall(!state);
			}// protect self

			// lock type
			else if (v == layouts[6]) {
				String[] items = new String[] { getString(R.string.digital_lock),
						getString(R.string.pic_lock) };

				boolean state = pre.getBoolean("changelock", true);
				// changelock true preselects item 0 (digital); false preselects item 1 (picture).
				int selectItem = (state == true ? 0 : 1);

				ItemAdapter adapter = new ItemAdapter(items, selectItem);

				LayoutInflater li = LayoutInflater.from(Settings.this);
				LinearLayout layout = (LinearLayout) li.inflate(
						R.layout.dialogui, null);

				ListView listView = (ListView) layout
						.findViewById(R.id.dialog_listView);
				listView.setAdapter(adapter);

				
				AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);

				AlertDialog ad = builder.create();
				ad.show();

				Window window = ad.getWindow();
				window.setContentView(layout);
				// Fixed height of 180 dp; at density 2.0 this is 360 px.
				int height = (int) (180 * getDensity(Settings.this));
				window.setLayout(dialogWidth, height);

				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 0 : digital lock
						if (position == 0) {
							Editor edit = pre.edit();
							edit.putBoolean("changelock", true);
							edit.commit();
						} else {
							Editor edit = pre.edit();
							edit.putBoolean("changelock", false);
							edit.commit();

							// check if pic is setted.
							String pic_pwd = pre.getString("picpwd", null);
							if (pic_pwd == null) {
								Intent intent = new Intent(Settings.this, PicPwdActivity.class);
								startActivity(intent);
							}
						}

						ad.cancel();
						
						// Refreshes the lock-type label; for the picture choice, setLockType
						// checks the stored picture password again.
						setLockType(position == 0);
					}
				});
			} else if (v == layouts[7]) {// update the pwd
				boolean state = pre.getBoolean("changelock", true);
				// The digital lock opens ChangePwd; the picture lock opens PicPwdActivity.
				if (state) {
					// Even an empty bundle gives ChangePwd extras, so it asks for the old password first.
					Bundle bundle = new Bundle();
					Intent it = new Intent(Settings.this,ChangePwd.class);
					it.putExtras(bundle);
					startActivity(it);
				} else {
					startActivity(new Intent(Settings.this,PicPwdActivity.class));
				}
			}// update lock end

			// pic path visiable
			else if (v == layouts[8]) {
				boolean state = pre.getBoolean("pathvisiable", true);
				if (state) {
					Editor edit = pre.edit();
					edit.putBoolean("pathvisiable", false);
					edit.commit();
				} else {
					Editor edit = pre.edit();
					edit.putBoolean("pathvisiable", true);
					edit.commit();
				}

				// Only the preference and the switch change; this row calls no PreferenceProxy
				// setter.
				changeView(layouts[8], !state);
			}// path visiable end

			// vibration
			else if (v == layouts[9]) {
				boolean state = pre.getBoolean("vibrate", true);
				if (state) {
					Editor edit = pre.edit();
					edit.putBoolean("vibrate", false);
					edit.commit();

					changeView(layouts[9], false);
				} else {
					Editor edit = pre.edit();
					edit.putBoolean("vibrate", true);
					edit.commit();

					changeView(layouts[9], true);
				}
				
				// Passes the new vibration value to the proxy.
				pp.setVibration(!state);
			}// vibration end 

			else if (v == layouts[10]) {
			}
		}
	}

	/**
	 * Serves a list of strings and shows radio_press on the item at index selected.
	 */
	class ItemAdapter extends BaseAdapter {
		String[] items;
		int selected;

		public ItemAdapter(String[] items, int selected) {
			this.items = items;
			this.selected = selected;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so the click listeners' position is also the saved
			// index.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call instead of reusing convertView, so a row never
			// carries over a stale radio mark.
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
					Settings.this).inflate(R.layout.dialogitems, null);

			TextView tv = (TextView) layout.findViewById(R.id.dialogitem_tv);
			ImageView iv = (ImageView) layout.findViewById(R.id.dialogitem_iv);

			tv.setText(items[position]);
			if (selected == position) {
				iv.setImageResource(R.drawable.radio_press);
			}
			return layout;
		}

	}

}
