/*
 * Lets the user set or change the app's pattern password, which is kept in the "applock"
 * preferences. On first use, or when started with any extras, the screen goes straight to entering
 * a new pattern twice. Otherwise it first waits for the old pattern: PicPwdView calls checkPicPwd,
 * and a match reveals the button and switches to the new-pattern steps. The button's current label
 * acts as the state: "next" stores the first entry in pwd, and "finish" compares the second entry
 * and saves it. Failed checks are counted across launches, and onPause writes the count and any
 * lockout time back to preferences.
 */
package com.syvotor.applock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syvotor.adcms.Ad;
import com.syvotor.applock.constant.Constant;
import com.syvotor.applock.view.PicPwdView;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PicPwdActivity extends Activity implements View.OnClickListener, PicPwdView.PicPwdListener {

	private PicPwdView view;
	private Button button;
	/**
	 * Read from preferences in onCreate, reset to 0 on a correct pattern, and compared against
	 * Constant.MOST_FAILURE_COUNT in checkPicPwd.
	 */
	private int failureCount=0;
	/**
	 * -1 means no lockout happened during this visit, so onPause leaves the stored "lft" value
	 * untouched.
	 */
	private long lastTime=-1;
	
	private SharedPreferences pre;
	
	private TextView title;
	/**
	 * Holds the first new-pattern entry between the "next" click and the "finish" click.
	 */
	private String pwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picpwd);
		
		pre = getSharedPreferences("applock", MODE_PRIVATE);
		failureCount = pre.getInt("failure_count", 0);
		
		title = (TextView) findViewById(R.id.tv_pic);
		button = (Button) findViewById(R.id.btn_pic);
		button.setOnClickListener(this);
		view = (PicPwdView) findViewById(R.id.pic_view);
		view.setPpl(this);
		view.setHeight(3);
		
		// A hidden button marks verify mode, and checkPicPwd relies on that to decide whether to
		// compare the drawn pattern.
		if (pre.getBoolean("isfirstpic", Constant.ISFIRSTPIC_DEF) || getIntent().getExtras()!=null) {
			
			title.setText(R.string.new_pwd);
			button.setText(R.string.next);
		} else {
			
			title.setText(R.string.old_pwd);
			button.setVisibility(View.GONE);
		}
		
		Ad ad=new Ad(this, "33");
		ad.showAd();
		Log.d("xxxxxxxx", "pic 20 ad");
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pic:
			if (v.getVisibility() == View.GONE) {
				break;
			}
			
			// The label is matched against the string resources, so the step depends on the button
			// text rather than on a separate field.
			if (((Button) v).getText().toString().equals(getResources().getString(R.string.next))) {
				
				// At least four points are required: with three points the pic_count_error toast
				// shows and the button stays on "next".
				if (view.getIndex().size() > 3) {
					
					pwd = intToString();
					title.setText(R.string.new_pwd_again);
					button.setText(R.string.finish);
				} else {
					
					Toast.makeText(this, getResources().getString(R.string.pic_count_error), Toast.LENGTH_SHORT).show();
				}
				
				// The grid is cleared on both branches, so the next entry always starts from an
				// empty pattern.
				view.initData();
				view.invalidate();
			} else if (((Button) v).getText().toString().equals(getResources().getString(R.string.finish))) {
				
				if (pwd.equals(intToString())) {
					
					SharedPreferences.Editor editor = pre.edit();
					editor.putString("picpwd", pwd);
					editor.putBoolean("changelock", false);
					//更新系统是否为第一次使用
					if (pre.getBoolean("isfirstpic", Constant.ISFIRSTPIC_DEF)) {
						
						editor.putBoolean("isfirstpic", false);
					}
					editor.commit();
					
					Toast.makeText(this, getResources().getString(R.string.successfully_modified), Toast.LENGTH_LONG).show();
					finish();
				} else {
					
					Toast.makeText(this, getResources().getString(R.string.pwdnotequal), Toast.LENGTH_SHORT).show();
					
					title.setText(R.string.new_pwd);
					button.setText(R.string.next);
					
					view.initData();
					view.invalidate();
				}
			}
			break;
		}
	}
	
	/**
	 * Joins the selected indices with no separator, so [0, 4, 8, 5] becomes "0485"; this string is
	 * both what gets stored and what gets compared.
	 */
	private String intToString() {
		
		StringBuilder sb = new StringBuilder();
		ArrayList<Integer> list = view.getIndex();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
		}
		return sb.toString();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Failure count and lockout time are saved on every pause, so they survive the activity
		// being closed.
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt("failure_count", failureCount);
		
		if (lastTime!=-1) {
			editor.putLong("lft", lastTime);
		}
		editor.commit();
		MobclickAgent.onPause(this);
		finish();
	}

	@Override
	public void checkPicPwd() {
		// Only acts in verify mode; in the new-pattern steps, comparisons happen on button clicks
		// instead.
		if (button.getVisibility() == View.GONE) {
			
			if (pre.getString("picpwd", Constant.PIC_PWD_DEF).equals(intToString())) {
				
				failureCount = 0;
				title.setText(R.string.new_pwd);
				button.setVisibility(View.VISIBLE);
				button.setText(R.string.next);
			} else {
				
				failureCount++;
				// Once the limit is reached, the current time is recorded for onPause to store as
				// "lft", and the screen closes.
				if (failureCount>=Constant.MOST_FAILURE_COUNT) {
					lastTime = System.currentTimeMillis();
					Toast.makeText(this, getResources().getString(R.string.more_failure), Toast.LENGTH_LONG).show();
					finish();
				} else {
					
					Toast.makeText(this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
				}
			}
			
			view.initData();
			view.invalidate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
