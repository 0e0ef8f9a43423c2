/*
 * Runs a four-digit PIN change on a keypad screen where ten digit buttons fill four fields one
 * digit at a time. onClick counts the digits in editPosition and reuses the same fields for a
 * second round of four, so the PIN is typed twice. The field contents are appended to the shared
 * password string after digits 4 and 8. OK is enabled only after digit 8; it splits password in
 * halves, compares them and, on a match, saves the first half under "pwd" in the "applock"
 * preferences. When the activity is launched with any extras, the stored PIN must first be matched
 * in a verification round before the two-round entry begins.
 */
package com.syvotor.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvotor.adcms.Ad;
import com.syvotor.applock.util.ShowToast;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

/*
 * 第一次改变密码
 */
@SuppressLint("NewApi")
public class ChangePwd extends Activity implements OnClickListener {

	private Button[] numbers;

	/**
	 * The four one-digit fields. Digit n goes into pwds[n % 4], so digits 0 to 3 and digits 4 to 7
	 * share them.
	 */
	private EditText[] pwds;

	/**
	 * Count of digits typed so far, from 0 to 8. At 8 the keypad is locked until resetInput sets
	 * the count back to 0.
	 */
	private int editPosition = 0;
	/**
	 * page:合法安全密码的页 另一种设置安全密码页
	 */
	private int page = 0;
	/**
	 * 密码保存
	 */
	private String password = "";
	/**
	 * 控制页面响应的flag
	 */
	private boolean isForget = false;
	/**
	 * 判断起时启动还是忘记密码启动
	 */
	private boolean startAct;

	private Button btn_clear, btn_back, btn_ok, btn_forget_pwd;

	private TextView titleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_start);

		// Any extras at all, whatever they hold, switch on the old-PIN check and skip the
		// StartActivity launch after saving.
		if (this.getIntent().getExtras() != null) {
			isForget = true;
			startAct = true;
		}

		initViews();
		Ad ad = new Ad(this, "18");
		ad.showAd();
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

	private void initViews() {

		numbers = new Button[10];

		numbers[0] = (Button) findViewById(R.id.activity_start_btn00);
		numbers[1] = (Button) findViewById(R.id.activity_start_btn01);
		numbers[2] = (Button) findViewById(R.id.activity_start_btn02);
		numbers[3] = (Button) findViewById(R.id.activity_start_btn03);
		numbers[4] = (Button) findViewById(R.id.activity_start_btn04);
		numbers[5] = (Button) findViewById(R.id.activity_start_btn05);
		numbers[6] = (Button) findViewById(R.id.activity_start_btn06);
		numbers[7] = (Button) findViewById(R.id.activity_start_btn07);
		numbers[8] = (Button) findViewById(R.id.activity_start_btn08);
		numbers[9] = (Button) findViewById(R.id.activity_start_btn09);

		pwds = new EditText[4];
		pwds[0] = (EditText) findViewById(R.id.activity_start_edit01);
		pwds[1] = (EditText) findViewById(R.id.activity_start_edit02);
		pwds[2] = (EditText) findViewById(R.id.activity_start_edit03);
		pwds[3] = (EditText) findViewById(R.id.activity_start_edit04);

		initEditText();

		for (int i = 0, len = numbers.length; i < len; i++) {
			numbers[i].setOnClickListener(this);
		}

		btn_clear = (Button) findViewById(R.id.activity_start_btnclear);
		btn_back = (Button) findViewById(R.id.activity_start_btnback);
		btn_ok = (Button) findViewById(R.id.activity_start_btnok);
		btn_forget_pwd = (Button) findViewById(R.id.activity_start_forget);

		titleText = (TextView) findViewById(R.id.activity_start_titleText);

		btn_clear.setOnClickListener(new BtnClickListener());
		btn_back.setOnClickListener(new BtnClickListener());
		btn_ok.setOnClickListener(new BtnClickListener());
		btn_forget_pwd.setOnClickListener(new BtnClickListener());

		titleText.setText(R.string.new_pwd);

		// OK stays disabled until eight digits are in, which keeps the substring calls in
		// analysPwd within bounds.
		btn_ok.setEnabled(false);
		if (isForget) {
			titleText.setText(R.string.old_pwd);
		}
	}

	private void initEditText() {
		for (int i = 0, len = pwds.length; i < len; i++) {
			// TYPE_NULL keeps the soft keyboard from appearing, so only the on-screen keypad
			// types. Fields after the first start disabled and are enabled one by one as entry
			// moves on.
			pwds[i].setInputType(InputType.TYPE_NULL);

			if (i > 0)
				pwds[i].setEnabled(false);
		}
	}

	class BtnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.activity_start_btnback:
				finish();

				break;

			case R.id.activity_start_btnclear:
				resetInput();
				break;

			case R.id.activity_start_btnok:
				analysPwd();
				break;

			// Leaves for the security-question screen; a correct answer there opens a fresh
			// ChangePwd.
			case R.id.activity_start_forget:
				Intent intent = new Intent(ChangePwd.this, ForgetPwd.class);

				startActivity(intent);
				finish();

				break;

			}
		}

	}

	@Override
	public void onClick(View v) {
		// Eight digits are already in, so further keys are ignored until Clear or a mismatch
		// resets the count.
		if (editPosition == 8)
			return;
		switch (v.getId()) {

		case R.id.activity_start_btn01:
			pwds[editPosition % 4].setText("1");
			break;
		case R.id.activity_start_btn02:
			pwds[editPosition % 4].setText("2");
			break;
		case R.id.activity_start_btn03:
			pwds[editPosition % 4].setText("3");
			break;
		case R.id.activity_start_btn04:
			pwds[editPosition % 4].setText("4");
			break;
		case R.id.activity_start_btn05:
			pwds[editPosition % 4].setText("5");
			break;
		case R.id.activity_start_btn06:
			pwds[editPosition % 4].setText("6");
			break;
		case R.id.activity_start_btn07:
			pwds[editPosition % 4].setText("7");
			break;
		case R.id.activity_start_btn08:
			pwds[editPosition % 4].setText("8");
			break;
		case R.id.activity_start_btn09:
			pwds[editPosition % 4].setText("9");
			break;
		case R.id.activity_start_btn00:
			pwds[editPosition % 4].setText("0");
			break;
		}

		// After one second the field just filled switches to the text-password input type so its
		// digit gets masked. The Handler is created on the UI thread, so the runnable runs there
		// too.
		new Handler().postDelayed(new MyRunnable(pwds[editPosition % 4]), 1000);

		editPosition++;

		// Four digits are complete. In verify mode the typed PIN is compared with the stored one
		// and the round restarts either way. Otherwise the digits are kept in password and the
		// fields are emptied for the confirmation round.
		if (editPosition == 4) {
			if (isForget) {
				SharedPreferences pre = getSharedPreferences(
						"applock", Context.MODE_PRIVATE);
				String org_pwd = pre.getString("pwd", "");

				getpwd();

				if (password.equals(org_pwd)) {
					isForget = false;
					titleText.setText(R.string.new_pwd);
				} else {
					Toast.makeText(ChangePwd.this, R.string.failure,
							Toast.LENGTH_SHORT).show();
				}

				resetInput();
				password = "";

				return;
			}

			getpwd();

			clearEditText();
			showInput();

			titleText.setText(R.string.new_pwd_again);
		}

		// The second round is done, and password now holds both halves; for example, 1234 typed
		// twice gives "12341234".
		if (editPosition == 8) {
			btn_ok.setEnabled(true);
			getpwd();
		}

		// Enables and focuses the next field. 7 % 4 = 3 is the last field, so nothing is enabled
		// once all eight digits are in.
		if (editPosition <= 7) {
			pwds[editPosition % 4].setEnabled(true);
			pwds[editPosition % 4].requestFocus();
		}

	}

	/**
	 * Masks a single field by changing its input type; onClick posts one per digit with a
	 * one-second delay.
	 */
	@SuppressLint("NewApi")
	class MyRunnable implements Runnable {

		private EditText edit;

		public MyRunnable(EditText et) {
			edit = et;
		}

		@Override
		public void run() {
			edit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

	}

	/**
	 * 提取密码字符串
	 */
	public void getpwd() {
		// Appends rather than assigns, so a call at digit 4 and another at digit 8 build the
		// eight-character string. Callers clear password before a new round starts.
		for (int i = 0; i < pwds.length; i++) {
			password = password + pwds[i].getText();
		}
	}

	/**
	 * Empties all four fields and disables every field but the first, returning the entry chain to
	 * its start. editPosition is left for the caller to reset.
	 */
	private void clearEditText() {

		for (int i = 0, len = pwds.length; i < len; i++) {
			pwds[i].setText("");
			if (i > 0)
				pwds[i].setEnabled(false);
		}
	}

	/**
	 * 分离并确定两次密码是否相等
	 */
	private void analysPwd() {

		// Only reachable through OK, which is enabled only after eight digits, so password has
		// exactly eight characters: the first four are compared with the last four.
		String pwd1 = password.substring(0, 4);
		String pwd2 = password.substring(4);

		if (pwd1.equals(pwd2)) {
			ShowToast.showMessage(ChangePwd.this, R.string.pwd_pass);

			// Without launch extras the user goes on to StartActivity; with extras the activity
			// just finishes after saving.
			if (!startAct)
				startActivity(new Intent(ChangePwd.this, StartActivity.class));

			stroeAns();

			finish();
		} else {
			ShowToast.showMessage(ChangePwd.this, R.string.pwdnotequal);

			resetInput();
		}
	}

	/**
	 * 重置输入框
	 */
	private void resetInput() {
		clearEditText();

		password = "";

		editPosition = 0;
		pwds[0].requestFocus();

		showInput();

		btn_ok.setEnabled(false);
	}

	/**
	 * 显示输入的字符
	 */
	private void showInput() {
		for (int i = 0, len = pwds.length; i < len; i++) {
			pwds[i].setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}

	/**
	 * 存储密码
	 */
	public void stroeAns() {
		ShowToast.showMessage(ChangePwd.this, R.string.complete);
		SharedPreferences pre = getSharedPreferences("applock",
				Context.MODE_PRIVATE);
		Editor editor = pre.edit();

		// Only the first half is stored, and it equals the second half by the time this runs.
		// commit writes synchronously, before finish() is called.
		editor.putString("pwd", password.substring(0, 4));
		editor.commit();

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
}
