/*
 * Shows the apps that are currently locked and lets the user unlock them. onCreate starts
 * LoadAllpacks, which reads every launcher activity except this app's own and checks each package
 * against the database lock list. Each result is sent to the UI thread, which adds it to the
 * protected list or the unprotected list and signals the handler to refresh the adapter. Tapping a
 * row opens a dialog; confirming it calls removeapps, which updates the database and moves every
 * entry with that package name to the unprotected list. The static lists and adapter are shared
 * with other classes, and MainActivity's counters are updated from their sizes.
 */
package com.syvotor.applock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvotor.adcms.Ad;
import com.syvotor.applock.adapter.AppAdapter;
import com.syvotor.applock.bean.CustomInfo;
import com.syvotor.applock.bean.LockBean;
import com.syvotor.applock.db.DBOperate;

import java.util.ArrayList;
import java.util.List;

public class ProtectedActivity extends Activity {

	/**
	 * Recreated empty on every onCreate; entries with type 0 are locked and entries with type 1
	 * are not.
	 */
	public static List<CustomInfo> protectedApps;
	public static List<CustomInfo> unprotectedApps;
	public static AppAdapter lockedAdapter;
	
	private boolean flag;
	private boolean isEqual;
	
	private ListView protectList;

	/**
	 * Every message refreshes the adapter from protectedApps; one is sent for each item loaded and
	 * one more when loading ends.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			lockedAdapter.updateData(protectedApps);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				}
			});
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protectedapp);
		protectList = (ListView) findViewById(R.id.protected_apps);

		protectedApps = new ArrayList<CustomInfo>();
		unprotectedApps = new ArrayList<CustomInfo>();

		lockedAdapter = new AppAdapter(this, protectedApps);
		
		protectList.setAdapter(lockedAdapter);
		protectList.setOnItemClickListener(new OnItemClick());

		new LoadAllpacks().execute();
		
		Ad ad=new Ad(this, "21");
		ad.showAd();
	}

	@Override
	protected void onPause() {
		super.onPause();
		flag = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		flag = true;
		lockedAdapter.updateData(protectedApps);
	}
	
	/**
	 * 弹出对话框，确认后删除已保护的应用，并添加到未保护的应用中
	 * @param customInfo 被点击的应用
	 */
	public void showDialog(final CustomInfo customInfo) {
		
		final View pwdView = LayoutInflater.from(this).inflate(
				R.layout.dialog, null);
		
		final AlertDialog ad = new AlertDialog.Builder(this).show();
		
		Window window = ad.getWindow();
		
		window.setContentView(pwdView);
		
		// The dialog is sized as 300 by 250 dp converted to pixels, e.g. a density of 2.0 gives
		// 600 by 500 px.
		float dens = getDensity(this);
		
		window.setLayout((int) (300 * dens), (int) (250 * dens));
		
		Button btn_ok = (Button) pwdView.findViewById(R.id.update_ok);
		Button btn_cancel = (Button) pwdView.findViewById(R.id.update_cancel);
		TextView title = (TextView) pwdView.findViewById(R.id.dialog_title);
		
		ResolveInfo appInfo = customInfo.getRes();
		title.setText(appInfo.loadLabel(getPackageManager()).toString());
		
		ImageView icon = (ImageView) pwdView.findViewById(R.id.dialog_icon);
		icon.setImageDrawable(appInfo.loadIcon(getPackageManager()));

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				customInfo.setType(1);
				ResolveInfo appInfo = customInfo.getRes();

				// This entry is moved here before removeapps runs, so removeapps only moves any
				// other launcher entries that share its package.
				unprotectedApps.add(customInfo);
				protectedApps.remove(customInfo);
				
				Toast.makeText(
						ProtectedActivity.this,
						appInfo.loadLabel(getPackageManager()).toString() + " "
								+ getString(R.string.unlocked), Toast.LENGTH_SHORT)
						.show();
				
				removeapps(customInfo.getRes().activityInfo.packageName, ProtectedActivity.this);
				
				lockedAdapter.updateData(protectedApps);
				// Keeps MainActivity's count in step with the shrunken list.
				MainActivity.setTextCount(protectedApps.size());
				
				ad.cancel();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ad.cancel();
			}
		});
	}
	
	/**
	 * Marks the package in the database, then moves all matching entries. Matches are gathered in
	 * a separate list and removed afterwards so that protectedApps is not changed while it is
	 * being walked. A package with two launcher activities yields two entries, and both move.
	 */
	public static void removeapps(String pcname, Context context) {
		//更新数据库中的相关应用，并把该包名的应用移到未保护列表
		DBOperate ope=DBOperate.getInstance(context);
		ope.update(pcname);
		
		List<CustomInfo> list=new ArrayList<CustomInfo>();
		int len=protectedApps.size();
		for (int i = 0; i < len; i++) {
			CustomInfo customInfo = protectedApps.get(i);
			String pckName=customInfo.getRes().activityInfo.packageName;
			if (pckName.equals(pcname)) {
				customInfo.setType(1);
				list.add(customInfo);
			}
		}
		protectedApps.removeAll(list);
		unprotectedApps.addAll(list);
	}

	/* 加载该系统中应用包名、、、 */
	class LoadAllpacks extends AsyncTask<Object, CustomInfo, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			DBOperate ope = DBOperate.getInstance(ProtectedActivity.this);
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> apps = getPackageManager().queryIntentActivities(
					mainIntent, 0);
			ArrayList<LockBean> temp = ope.query();
			int tempCount = temp.size();

			int count = apps.size();

			for (int i = 0; i < count; i++) {

				CustomInfo ci = new CustomInfo();
				ci.setResolveInfo(apps.get(i));

				// This app's own package is never listed, so it cannot be locked from here.
				if (ci.getRes().activityInfo.packageName.equals(getPackageName())) {
					continue;
				}
				
				/* 在数据库的加锁列表中查找该应用 */
				boolean locked = false;
				// Linear search of the locked rows for each app, costing apps times rows
				// comparisons.
				for (int j = 0; j < tempCount; j++) {
					LockBean lb = temp.get(j);

					if (ci.getRes().activityInfo.packageName.equals(lb.getName())) {
						locked = true;
						break;
					}
				}

				if (locked) {
					
					ci.setType(0);
					// Items are published one at a time so the list fills in while loading runs.
					publishProgress(ci);
				} else {
					
					ci.setType(1);
					publishProgress(ci);
				}
			}

			return null;
		}

		@Override
		public void onProgressUpdate(CustomInfo... value) {
			// 在UI线程加入列表, 适配器读取列表时不会被后台线程修改
			(value[0].getType() == 0 ? protectedApps : unprotectedApps).add(value[0]);
			handler.sendEmptyMessage(0);
		}

		@Override
		protected void onPostExecute(Object result) {
			handler.sendEmptyMessage(0);
			
			// Runs on the UI thread once every item has been published, so these sizes are final.
			MainActivity.protectCount.setText(protectedApps.size()+"");
			MainActivity.unProtectCount.setText(unprotectedApps.size()+"");
		}
	}

	/* 注册监听事件 */
	class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			CustomInfo customInfo = (CustomInfo) parent.getAdapter().getItem(position);
			
			showDialog(customInfo);
		}
		
	}
	
	/**
	 * Returns the display density scale, e.g. 1.5, which turns dp sizes into pixels.
	 */
	public static float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();

		return dm.density;
	}
}
