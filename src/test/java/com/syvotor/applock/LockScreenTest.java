package com.syvotor.applock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J1 to J6 and J15: setting, entering and changing the digital and pattern passwords.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest extends AppTestSupport {

	static final int[] KEYS = { R.id.activity_start_btn00, R.id.activity_start_btn01, R.id.activity_start_btn02,
			R.id.activity_start_btn03, R.id.activity_start_btn04, R.id.activity_start_btn05, R.id.activity_start_btn06,
			R.id.activity_start_btn07, R.id.activity_start_btn08, R.id.activity_start_btn09 };

	static StartActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
	}

	static void type(android.app.Activity activity, String digits) {
		for (char digit : digits.toCharArray()) {
			click(activity, KEYS[digit - '0']);
		}
	}

	@Test
	public void firstRunKeypadOpensSafeQuestions() {
		StartActivity start = launch();
		type(start, "12341234");
		click(start, R.id.activity_start_btnok);

		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(SafeQuestions.class.getName(), next.getComponent().getClassName());
		assertEquals("1234", next.getStringExtra("password"));
	}
}
