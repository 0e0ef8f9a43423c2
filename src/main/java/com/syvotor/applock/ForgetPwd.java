/*
 * Shows the saved security question and opens a password reset when the typed answer matches. The
 * question text comes from R.array.answers at the index stored as "safeques", and the expected
 * answer is stored as "safeans". On a match the failure record is reset, and ChangePwd or
 * PicPwdActivity opens, depending on whether this screen received extras.
 */
package com.syvotor.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvotor.applock.bean.FailureBean;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

public class ForgetPwd extends Activity implements OnClickListener {

	TextView questions;
	private EditText anwers;
	private Button btn_ok;

	private String ans = "";

	private boolean lockType = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_start_safeques);
		initViews();

		if (this.getIntent().getExtras() != null)
			lockType = true;
	}

	private void initViews() {
		questions = (TextView) findViewById(R.id.safe_ques_spinners);
		anwers = (EditText) findViewById(R.id.activity_start_safe_ansinput);
		btn_ok = (Button) findViewById(R.id.activity_start_safe_ok);

		SharedPreferences data = getSharedPreferences("applock",
				Context.MODE_PRIVATE);
		ans = data.getString("safeans", "");

		// The default 0 shows the array's first entry when no question index has been stored.
		int selected = data.getInt("safeques", 0);
		String[] spinner_res = getResources().getStringArray(R.array.answers);
		questions.setText(spinner_res[selected]);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String inputans = anwers.getText().toString();

		// An exact, case-sensitive comparison; an empty stored answer matches only an empty input.
		if (!ans.equals(inputans)) {
			Toast.makeText(ForgetPwd.this, R.string.wrong_ans,
					Toast.LENGTH_SHORT).show();
		} else {

			new FailureBean(this).resetBean();

			if (!lockType) {
				startActivity(new Intent(ForgetPwd.this, ChangePwd.class));
			} else {
				Intent intent = new Intent(this, PicPwdActivity.class);
				// The empty Bundle makes getExtras() non-null in the started activity, the same
				// presence check this class uses for lockType. The Bundle carries no values.
				intent.putExtras(new Bundle());
				startActivity(intent);
			}

			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to StartActivity and closes this screen, and the key is still passed on to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(ForgetPwd.this, StartActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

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
}
