/*
 * Watches which app is in the foreground and starts StartActivity, with that package as
 * "nowPackage", when the package matches the locked list. LockThread polls the top task every 200
 * ms and passes it to startCheck, which scans the static list loaded from DBOperate. GetAppThread
 * polls every 100 ms and records a home launcher as the last package when one comes to the front.
 * The application's last-package and checked values let both paths skip an app that has already
 * passed. A receiver parks GetAppThread while the screen is off, rechecks the top app when the
 * screen comes on, and opens market pages for two custom actions.
 */
package com.syvotor.applock;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.syvotor.applock.bean.LockBean;
import com.syvotor.applock.constant.PreferenceProxy;
import com.syvotor.applock.db.DBOperate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AppLockService extends Service {

	/**
	 * Cleared only in onDestroy; both worker threads loop while it is true.
	 */
	private volatile boolean flag = true;
	private volatile boolean startLog = true;
	/**
	 * GetAppThread waits on lock while this is false, instead of polling a dark screen.
	 */
	private volatile boolean isScreenOn = true;
	private DBOperate ope;
	private GetAppThread gat;
	/**
	 * Monitor shared by the receiver, onDestroy and GetAppThread for wait and notify.
	 */
	private Object lock = new Object();
	/**
	 * One Intent reused by getCheckIntent; only its "nowPackage" extra changes between calls.
	 */
	private Intent checkIntent;
	private String myPackage;
	/**
	 * Maps a package to the time it left the foreground, for delayed locking; Hashtable makes each
	 * single call synchronized.
	 */
	private static Map<String,Long> savemap = new Hashtable<String,Long>();
	private SharedPreferences pre;
	private LockThread lt ;
	private AppLockApplication application;
	private List<String> launcher;
	/**
	 * Set while startCheck scans the list, so overlapping calls do not both scan.
	 */
	private boolean listLock = false;
	public static ArrayList<LockBean> list;
	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				isScreenOn = false;
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				// Setting the flag and notifying under the same monitor that GetAppThread holds
				// while it tests the flag before waiting means the wake-up cannot fall between its
				// test and its wait.
				synchronized (lock) {
					isScreenOn = true;
					lock.notify();
				}
				// Checks the top app at once, so a locked app left open asks again after the
				// screen turns on.
				lockCurrentActivity();
			}else if(action.equals("com.syvotor.applock.international.more")){
				Uri uri = Uri.parse("market://search?q=pub:\"Sample Studio\"");
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// Records the market app's package as the last package before opening it, so the
				// lock checks that compare against the last package treat it as the app just moved
				// to.
				getApp().setLastPackage("com.android.vending");
				goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(goToMarket);
			}else if(action.equals("com.syvotor.applock.international.rate")){
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				getApp().setLastPackage("com.android.vending");
				goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(goToMarket);
			}
		}
	};
	
	/**
	 * Reads the event buffer filtered to the activity-manager start, resume, pause, stop and
	 * destroy tags; CLEARCMD empties the buffer first so old events are not replayed.
	 */
	final String VIEWCMD = "logcat -b events -s am_restart_activity am_resume_activity am_create_activity am_pause_activity am_stop_activity am_destory_activity";
    final String CLEARCMD = "logcat -c -b events";
	
	public void lockCurrentActivity(){
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(2);
        
        // Index 0 is the top task; only its top activity's package is used.
        ActivityManager.RunningTaskInfo info = runningTaskInfos.get(0);
        ComponentName componentName = info.topActivity;
        String currentpck = componentName.getPackageName();
        
        // Asks the database directly instead of the cached list.
        if(ope.isLocked(currentpck)){
					// Unlike getCheckIntent, this builds a fresh intent without
					// FLAG_ACTIVITY_NO_HISTORY.
					Intent intent = new Intent(AppLockService.this,StartActivity.class);
					intent.putExtra("name", AppLockService.class.toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("nowPackage", currentpck);
					startActivity(intent);	
				}
		
	}
	
	private class GetAppThread extends Thread{
		public void run() {
			ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			while (flag) {
				
				if (!isScreenOn) {
					synchronized (lock) {
						try {
							// Tests again inside the monitor, so a screen-on or a stop between the
							// outer test and here skips the wait.
							if (flag && !isScreenOn) lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				String packageName = manager.getRunningTasks(1).get(0).topActivity.getPackageName();
				// When a home launcher is on top it becomes the last package, so the next app
				// opened differs from it and is checked.
				for (String s : launcher) {
					if (packageName.equals(s)) {
						getApp().setLastPackage(packageName);
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private AppLockApplication getApp(){
		if(application == null){
			application = (AppLockApplication) getApplication();
		}
		return application;
	}
	
	public void setList(){
		// Replaces the static list with a fresh query; initParam calls this before the threads
		// start.
		synchronized (this) {
			list = ope.query();
		}
	}
	
	public void setListLock(boolean lock){
		synchronized (this) {
			this.listLock = lock;
		}
	}
	
	public boolean isListLock(){
		synchronized (this) {
			return listLock;
		}
	}
	/**
	 * Test-and-set of listLock under the monitor lets only one caller scan at a time, and a second
	 * caller returns without checking. The scan needs an exact name match and starts the check
	 * once: with list names "a.b" and "c.d", startCheck("c.d") starts StartActivity one time.
	 */
	public void startCheck(String s){
		synchronized (this) {
			if(isListLock()){
				return;
			}
			setListLock(true);
		}
		
		for (int i = 0; i < list.size(); i++) {
			if(s.equals(list.get(i).getName())){
				startActivity(getCheckIntent(s));
				break;
			}	
		}
		
		synchronized (this) {
			setListLock(false);
		}
	}
	
	  /**
	   * Matches when the whole log line contains a list name anywhere, so a name that is part of a
	   * longer package also counts.
	   */
	  private boolean  isprotect(String lastline){
		  boolean isprotect = false;
		  for (int i = 0; i < list.size(); i++) {
			 
				if(lastline.contains(list.get(i).getName())){
					isprotect = true;
					break;
				}
			}
		  return isprotect;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// BootReceiver skips starting the service while "closelock" is true; each service start
		// resets it to false.
		pre = getSharedPreferences("applock", MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putBoolean("closelock", false);
		editor.commit();
		
		initReceiver();

		initParam();
		
		// initParam ran first, so ope, list, myPackage and launcher are set before either thread
		// reads them.
		lt = new LockThread();
		lt.start();
		gat = new GetAppThread();
		gat.start();
	}
	
	private class LockThread extends Thread{
		
		private Process mLogcatProc = null;
		ActivityManager mActivityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		
		public LockThread(){
			// Runs on the thread that calls onCreate; if exec throws, mLogcatProc stays null.
			try {
	        	Runtime.getRuntime().exec(CLEARCMD);
	            mLogcatProc = Runtime.getRuntime().exec(VIEWCMD);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		}
		
		public void run() {
			
			try{
				while(flag){
					
					if(sdk>=0) {
						String packName = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
						// Reduces to: check unless the package equals the last package and the
						// checked flag is set. With last "x" and checked true, a top app "x" is
						// skipped and "y" leads to startCheck("y").
						if(!packName.equals(getApp().getLastPackage()) || (packName.equals(getApp().getLastPackage()) && !getApp().isChecked())) {
							startCheck(packName);
						}
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Returns to the while(flag) test, so clearing flag ends this loop after
						// at most one sleep.
						continue;
					} 
					
					String s;
					// Reads the logcat process line by line; the read stops at end of stream or
					// when startLog is cleared.
					BufferedReader reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()), 1024);
					try {
			            while ((s = reader.readLine()) != null && startLog) {
			            	
			            	if(s.contains("am_restart_activity") || s.contains("am_resume_activity") || s.contains("am_create_activity")){
					            String pckName=null;
					            try {
					            	// Keeps the text after the last comma that comes before the
					            	// last slash: "[0,123,com.example.app/.Main]" gives
					            	// "com.example.app". A line without a slash makes substring(0,
					            	// -1) throw, and the line is dropped in the catch below.
					            	pckName = s.substring(0,s.lastIndexOf("/")).substring(s.substring(0, s.lastIndexOf("/")).lastIndexOf(",")+1, s.substring(0, s.lastIndexOf("/")).length());
								} catch (Exception e) {
									e.printStackTrace();
									try {
										pckName = s.substring(0,s.lastIndexOf("/")).substring(s.substring(0, s.lastIndexOf("/")).lastIndexOf(",")+1, s.substring(0, s.lastIndexOf("/")).length());
									} catch (Exception e1) {
										e1.printStackTrace();
										continue;
									}
								}
					            if(null!=pckName){
					            	System.out.println( "--------s is:"+pckName);
					            }
					            System.out.println( "-------last line is:"+s);
					            // Events are acted on only while locking is enabled and the
					            // package is not this app's own.
					            if(PreferenceProxy.getInstance(AppLockService.this).isLock()&&!pckName.equals(myPackage)){
					            	// A home-screen start becomes the last package without a
					            	// check.
					            	if(s.contains("android.intent.category.HOME")){
					            		getApp().setLastPackage(pckName);
					            		continue;
					            	}
					            	// The app already passed its check and is coming back to the
					            	// front, so no prompt.
					            	if(pckName.equals(getApp().getLastPackage()) && getApp().isChecked()){
					            		continue;
					            	}
					    			// With uninstall protection on, any line naming the
					    			// app-details, sub-settings or app-management screens starts a
					    			// check for that package.
					    			if(PreferenceProxy.getInstance(AppLockService.this).isProtectuninstall()){
					            		if((s.contains("InstalledAppDetails")||s.contains("SubSettings")) && s.contains(getPackageName())){
											startActivity(getCheckIntent(pckName));
											continue;
										}else if((s.contains("InstalledAppDetails")||s.contains("SubSettings")) && isprotect(s)){
											startActivity(getCheckIntent(pckName));
											continue;
										}else if(s.contains("InstalledAppDetails")||s.contains("SubSettings")||s.contains("ManageApplicationsActivity")){
											startActivity(getCheckIntent(pckName));
											continue;
										}
					            	}
					            	// The market app is not checked when the last package is this
					            	// app or when no last package is recorded yet.
					            	if(pckName.equals("com.android.vending") && (getApp().getLastPackage().equals(myPackage) || getApp().getLastPackage().equals(""))){
					    				continue;
					    			}
					    			// For a package with a recorded leave time, the check waits
					    			// until the delay has passed, and the entry is removed then.
					    			// Example: with a 30000 ms delay and a leave at t=0, a resume
					    			// at t=10000 is skipped and the entry kept; a resume at
					    			// t=40000 removes the entry and runs the check below.
					    			if(PreferenceProxy.getInstance(AppLockService.this).isDelaylock()&&(savemap.containsKey(pckName))){
											if (System.currentTimeMillis()- savemap.get(pckName)>= PreferenceProxy.getInstance(
															AppLockService.this).getDelaymillon()) {
												savemap.remove(pckName);									
					    					// As on the poll path, this reduces to skipping only
					    					// when the package equals the last package and the
					    					// checked flag is set.
					    					if(pckName.equals(getApp().getLastPackage()) && (!pckName.equals(getApp().getLastPackage())||getApp().isChecked())){
					        					continue;
					    					}else{
					    						startCheck(pckName);
					    						
					    					}
											}
					    				continue;
					    			}
					            	if(pckName.equals(getApp().getLastPackage()) && (!pckName.equals(getApp().getLastPackage())||getApp().isChecked())){
			        					continue;
			    					}else{
			    						startCheck(pckName);
			    					}
					            }
			            		// Start events always end here, so they never reach the
			            		// pause-event handling below.
			            		continue;
			            	}
			            	if(s.contains("am_pause_activity") || s.contains("am_stop_activity") || s.contains("am_destory_activity")){
			            		 // With delay lock off, leave times are dropped so stale ones do
			            		 // not apply once it is turned on.
			            		 if(!PreferenceProxy.getInstance(AppLockService.this).isDelaylock()){
			                     	if(savemap.size()>0){
			                     		savemap.clear();
			                     	}
			                     	continue;
			                 } 
			            		String linestring;
			            		try {
			            			linestring = s.substring(0,s.lastIndexOf("/")).substring(s.substring(0, s.lastIndexOf("/")).lastIndexOf(",")+1, s.substring(0, s.lastIndexOf("/")).length());
								} catch (Exception e) {
									e.printStackTrace();
									try {
										linestring = s.substring(0,s.lastIndexOf("/")).substring(s.substring(0, s.lastIndexOf("/")).lastIndexOf(",")+1, s.substring(0, s.lastIndexOf("/")).length());
									} catch (Exception e1) {
										e1.printStackTrace();
										continue;
									}
								}
			            		// remember when the last unlocked app left the foreground, for delayed locking
		                    	if(linestring!=null&&getApp().getLastUnlock()!=null && linestring.equals(getApp().getLastUnlock()))
		                    		savemap.put(linestring, System.currentTimeMillis());
			            	}
			            }
					}catch(IOException e){
						e.printStackTrace();
					}finally{
						try {
							// Each pass of the outer loop wraps the process stream in a new reader
							// and closes it here.
							reader.close();
						} catch (IOException e) {
						}
					}
		            
				}
					
			}finally{
				// Ends the logcat process however run exits, including by an exception.
				if(null != mLogcatProc){
					mLogcatProc.destroy();
					mLogcatProc = null;
				}
			}
		}
	}
	int sdk;
	@SuppressLint("NewApi")
	private void initParam() {
		sdk = Build.VERSION.SDK_INT; 
		ope = DBOperate.getInstance(this);
		setList();
		myPackage = getPackageName();
		// Packages of every activity that answers the HOME intent, which GetAppThread compares
		// against the top app.
		launcher = getAllTheLauncher();
	}

	private List<String> getAllTheLauncher() {
		List<String> names = new ArrayList<String>();
		PackageManager pkgMgt = getPackageManager();

		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> ra = pkgMgt.queryIntentActivities(it, 0);

		for (int i = 0; i < ra.size(); i++) {
			ResolveInfo ri = ra.get(i);
			String packageName = ri.activityInfo.packageName;
			names.add(packageName);
		}
		return names;
	}

	/**
	 * Returns the same Intent object each time with "nowPackage" overwritten; a caller holding it
	 * across another call sees the newer package.
	 */
	public Intent getCheckIntent(String nowPackage) {
		if (checkIntent == null) {
			checkIntent = new Intent(this, StartActivity.class);
			checkIntent.putExtra("name", AppLockService.class.toString());
			// NO_HISTORY keeps StartActivity out of the back stack once the user leaves it.
			checkIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		checkIntent.putExtra("nowPackage", nowPackage);
		return checkIntent;
	}

	/**
	 * The two custom actions are plain strings, matched in mBroadcast by equals.
	 */
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("com.syvotor.applock.international.more");
		filter.addAction("com.syvotor.applock.international.rate");
		registerReceiver(mBroadcast, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters before stopping the threads, so a late screen-on cannot notify or start a
		// check after shutdown begins.
		unregisterReceiver(mBroadcast);
		// Clearing flag ends both loops after their current sleep; the notify wakes a thread
		// waiting on the lock, so that it ends too.
		startLog = false;
		synchronized (lock) {
			flag = false;
			lock.notify();
		}
	}

}
