/*
 * Counts wrong password entries and enforces a lockout once Constant.MOST_FAILURE_COUNT is
 * reached. Reaching the limit clamps the count, stores the time under "lft" in the "applock"
 * preferences and starts a FailureThread. While less than Constant.THREE_MIN has passed since
 * then, isFailureTimeOver returns false. When the thread calls threadIsOver, the count resets and
 * the InvalidateViewListener is told to redraw, so setIvl must be called first. initData and
 * saveData load and store the count and timestamp so they survive across instances.
 */
package com.syvotor.applock.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvotor.applock.constant.Constant;
import com.syvotor.applock.util.FailureThread;

public class FailureBean implements FailureThread.FailureThreadListener {
	private int					failureCount	= 0;
	private long				lastTime;
	private Context				context;
	private SharedPreferences	pre;
	private FailureThread		ft;
	private InvalidateViewListener	ivl;
	
	public void setIvl(InvalidateViewListener ivl) {
		this.ivl = ivl;
	}

	public FailureBean(Context context) {
		this.context = context;
		pre = context.getSharedPreferences("applock", Context.MODE_PRIVATE);
	}

	/**
	 * Any earlier thread is flagged off before a new one is created and started.
	 */
	private void startFailureThread() {
		if (ft != null)
			ft.setFlag(false);
		ft = new FailureThread(context);
		ft.setFlag(true);
		ft.setFtl(this);
		ft.start();
	}

	public boolean isFailureTimeOver() {
		boolean result = false;
		// At the limit and still inside the window, the lockout continues and the timer thread
		// restarts. Otherwise a count left at the limit is cleared and input is allowed.
		if (failureCount == Constant.MOST_FAILURE_COUNT && System.currentTimeMillis() - lastTime < Constant.THREE_MIN) {
			startFailureThread();
		} else {
			if (failureCount == Constant.MOST_FAILURE_COUNT)
				failureCount = 0;
			result = true;
		}
		return result;
	}

	public boolean isMaxFailureCount() {
		boolean result = false;
		// Called after each wrong entry; it returns true on the attempt that reaches or passes the
		// limit.
		failureCount++;
		if (failureCount >= Constant.MOST_FAILURE_COUNT) {
			failureCount = Constant.MOST_FAILURE_COUNT;
			lastTime = System.currentTimeMillis();
			SharedPreferences.Editor editor = pre.edit();
			editor.putLong("lft", lastTime);
			editor.commit();

			startFailureThread();
			result = true;
		}

		return result;
	}

	public boolean isPwdCorrect(String pwd) {
		boolean result = false;
		if (pre.getString("pwd", "").equals(pwd)) {
			result = true;
			failureCount = 0;
		}
		return result;
	}
	
	public boolean isPicPwdCorrect(String pwd) {
		boolean result = false;
		if (pwd.equals(pre.getString("picpwd", Constant.PIC_PWD_DEF))) {
			result = true;
			failureCount = 0;
		}
		return result;
	}

	public void initData() {
		lastTime = pre.getLong("lft", 0);
		failureCount = pre.getInt("failure_count", 0);
	}

	public void saveData() {
		if (ft != null)
			ft.setFlag(false);

		SharedPreferences.Editor editor = pre.edit();
		editor.putInt("failure_count", failureCount);
		editor.putLong("lft", lastTime);
		editor.commit();

	}

	public interface InvalidateViewListener {
		public void invalidateView();
	}

	@Override
	public void threadIsOver() {
		failureCount = 0;
		ivl.invalidateView();
	}
	
	/**
	 * Only the stored count is zeroed; the count held in memory keeps its value.
	 */
	public void resetBean() {
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt("failure_count", 0);
		editor.commit();
	}
}
