/*
 * Holds three values shared between the lock service's threads and the screens: the last
 * foreground package, the last unlocked package and a checked flag. Every accessor locks on the
 * application object, so a value written on one thread is seen by the others.
 */
package com.syvotor.applock;

import android.app.Application;

public class AppLockApplication extends Application{
	
	private String lastPackage = "";
	private String lastUnlockPackage="";
	private boolean isChecked= false;
	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	public void setLastPackage(String lastPackage) {
		synchronized (this) {
			this.lastPackage = lastPackage;
		}
	}

	public String getLastPackage() {
		synchronized (this) {
			return lastPackage;
		}
	}
	
	public void setChecked(boolean isChecked) {
		synchronized (this) {
			this.isChecked = isChecked;
		}
	}

	public boolean isChecked() {
		synchronized (this) {
			return isChecked;
		}
	}

	public void setLastUnlock(String pck) {
		synchronized (this) {
			lastUnlockPackage = pck;
		}
	}
	public String getLastUnlock() {
		synchronized (this) {
			return lastUnlockPackage;
		}
	}
	
}
