/*
 * Caches the lock-related preferences in one process-wide instance, so callers do not need to
 * reread SharedPreferences each time. The values are read once through PreferenceUtil when the
 * instance is first built. After that, the setters change only the cached fields, and nothing here
 * writes them back to storage.
 */
package com.syvotor.applock.constant;

import android.content.Context;

import com.syvotor.applock.util.PreferenceUtil;

public class PreferenceProxy {

    private static PreferenceProxy instance;
    private boolean lock;
    private boolean delaylock;
    /**
     * The delay in milliseconds, taken from PreferenceUtil.getDelayTime's table, for example 30000
     * when the stored index is 1.
     */
    private long delaymillon;
    private boolean screenofflock;
    private boolean notify;
    private boolean protectuninstall;
    private boolean vibration;

    private PreferenceProxy(Context ctx) {
        this.lock = PreferenceUtil.screenLock(ctx);
        this.delaylock = PreferenceUtil.getDelayLock(ctx);
        this.delaymillon = PreferenceUtil.getDelayTime(ctx);
        this.screenofflock = PreferenceUtil.screenLock(ctx);
        this.notify = PreferenceUtil.getNotifycation(ctx);
        this.protectuninstall = PreferenceUtil.getUninstall(ctx);
        this.vibration = PreferenceUtil.getVibrate(ctx);
    }

    /**
     * Synchronized so that two threads cannot each build an instance; the first caller's context
     * sets every value, and contexts passed by later callers are ignored.
     */
    public static synchronized PreferenceProxy getInstance(Context ctx) {

        if (instance == null)
            instance = new PreferenceProxy(ctx);

        return instance;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isDelaylock() {
        return delaylock;
    }

    public void setDelaylock(boolean delaylock) {
        this.delaylock = delaylock;
    }

    public long getDelaymillon() {
        return delaymillon;
    }

    public void setDelaymillon(long delaymillon) {
        this.delaymillon = delaymillon;
    }

    public boolean isScreenofflock() {
        return screenofflock;
    }

    public void setScreenofflock(boolean screenofflock) {
        this.screenofflock = screenofflock;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public boolean isProtectuninstall() {
        return protectuninstall;
    }

    public void setProtectuninstall(boolean protectuninstall) {
        this.protectuninstall = protectuninstall;
    }

    public boolean isVibration() {
        return vibration;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }
}
