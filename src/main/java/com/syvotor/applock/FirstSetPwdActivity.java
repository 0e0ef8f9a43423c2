/*
 * Decides at launch whether a PIN still needs to be set. If "pwd" in the "applock" preferences is
 * non-empty, it starts AppLockService and closes. Otherwise it hands off to SetPwdDialog. When
 * that dialog reports a saved PIN, the service is started; if no email is stored yet, a
 * SetEmailDialog follows, and the activity finishes only once that dialog is dismissed.
 */
package com.syvotor.applock;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.syvotor.applock.view.SetEmailDialog;
import com.syvotor.applock.view.SetPwdDialog;
import com.syvotor.applock.view.SetPwdDialog.OnPwdSetListener;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

public class FirstSetPwdActivity extends Activity {

	private SetPwdDialog spd;
	private SetEmailDialog sed;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = getSharedPreferences("applock", Context.MODE_PRIVATE);

		// A missing key and an empty stored value both read as "" here, so both lead to the setup
		// path.
		if (!sp.getString("pwd", "").equals("")) {

			startService(new Intent(this, AppLockService.class));
			finish();

			return;
		}

		spd = new SetPwdDialog(this);
		spd.setOpsl(new OnPwdSetListener() {

			@Override
			public void onPwdSetted() {
				startService(new Intent(FirstSetPwdActivity.this,
						AppLockService.class));

				if (sp.getString("email", "").equals("")) {
					sed = new SetEmailDialog(FirstSetPwdActivity.this);
					sed.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});

				} else {
					finish();
				}
			}
		});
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

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Dismisses whichever dialog is still showing so neither window outlives the activity. After
	 * the early finish in onCreate, both fields are still null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (spd != null && spd.isShowing()) {
			spd.dismiss();
			spd = null;
		}
		if (sed != null && sed.isShowing()) {
			sed.dismiss();
			sed = null;
		}
	}

}
