/*
 * Counts down the lockout period that follows failed unlock attempts. The constructor reads the
 * last failure time from preferences. run then checks once per second, and once more than
 * THREE_MIN has passed it clears flag and calls the listener. Callers must set flag to true and
 * set ftl before start; otherwise run exits at once or throws when the time is up.
 */
package com.syvotor.applock.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvotor.applock.constant.Constant;

public class FailureThread extends Thread {

	private volatile boolean flag = false;
	private long lastTime;
	private FailureThreadListener ftl;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public FailureThreadListener getFtl() {
		return ftl;
	}

	public void setFtl(FailureThreadListener ftl) {
		this.ftl = ftl;
	}

	public FailureThread(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(Constant.APPLOCK,
				Context.MODE_PRIVATE);
		// The time is fixed when the thread is built, so a failure recorded later needs a new
		// thread.
		lastTime = sp.getLong(Constant.LAST_FAILURE_TIME, 0L);
	}

	@Override
	public void run() {
		while (flag) {
			long currentTime = System.currentTimeMillis();
			// With lastTime = 1000, the listener fires on the first check after 181000, because
			// the test is strictly greater than.
			if (currentTime - lastTime > Constant.THREE_MIN) {
				// Flag is cleared before the callback so the loop ends after its next sleep
				// instead of firing again.
				flag = false;
				ftl.threadIsOver();
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	public interface FailureThreadListener {
		public void threadIsOver();
	}

}
