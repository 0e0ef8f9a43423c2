/*
 * Robolectric tests that drive the lock screens through their keypad buttons, pattern pad and
 * dialogs. They then check the stored preferences, the lock table, toasts and the next started
 * activity or service. storeDigital and storePattern write passwords and lock state straight into
 * the "applock" preferences, and each test starts from the empty singletons reset in
 * AppTestSupport. Helper methods type digits by clicking keypad buttons, draw patterns by sending
 * touch events at the pad's point centres, and read the next started activity.
 */
package com.syvotor.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvotor.applock.db.DBOperate;
import com.syvotor.applock.view.PicPwdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Setting, entering and changing the digital and pattern passwords.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest extends AppTestSupport {

	/**
	 * Index i holds the key for digit i, so type can look up a character by digit - '0'.
	 */
	static final int[] KEYS = { R.id.activity_start_btn00, R.id.activity_start_btn01, R.id.activity_start_btn02,
			R.id.activity_start_btn03, R.id.activity_start_btn04, R.id.activity_start_btn05, R.id.activity_start_btn06,
			R.id.activity_start_btn07, R.id.activity_start_btn08, R.id.activity_start_btn09 };

	/**
	 * A launcher intent, like a tap on the app icon; setup takes the activity through to resumed
	 * and visible.
	 */
	static StartActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
	}

	static void type(Activity activity, String digits) {
		for (char digit : digits.toCharArray()) {
			// click runs the main looper after each key, so the screen reacts to every digit
			// before the next one is typed.
			click(activity, KEYS[digit - '0']);
		}
	}

	/** Draws a pattern through the given points (0 to 8, row by row) and lifts the finger. */
	static void draw(Activity activity, int... points) {
		// Runs pending main-looper work before the pad's size is read.
		idle();
		PicPwdView view = (PicPwdView) activity.findViewById(R.id.pic_view);
		float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
		float x = 0, y = 0;
		for (int i = 0; i < points.length; i++) {
			// Same centre formula as PicPwdView.centerX and centerY, so each event lands in the
			// middle of its point's circle.
			x = (view.getWidth() - 3 * cell) / 2 + cell * (points[i] % 3 + 0.5f);
			y = (view.getHeight() - 3 * cell) / 2 + cell * (points[i] / 3 + 0.5f);
			// The first point starts the gesture with ACTION_DOWN, which clears the pad; the
			// remaining points are moves.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// Lifting at the last point makes the pad call its listener, as long as a point was
		// joined.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes what it returns, so a second call gives the next activity or
	 * null; tests use this to check that only one activity was started.
	 */
	static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	void storeDigital(String pwd) {
		// Seeds a digital code together with the safety answer "rex" for question index 2, which
		// the forgotten-password test relies on.
		prefs().edit().putString("pwd", pwd).putString("safeans", "rex").putInt("safeques", 2).commit();
	}

	void storePattern(String pattern) {
		storeDigital("1234");
		// Pattern mode is changelock false with a pattern stored as a string of point digits; the
		// digital code is stored as well.
		prefs().edit().putBoolean("changelock", false).putString("picpwd", pattern).putBoolean("isfirstpic", false).commit();
	}

	@Test
	public void firstRunKeypadOpensSafeQuestions() {
		StartActivity start = launch();
		// Eight digits: the first four are the new code and the last four repeat it.
		type(start, "12341234");
		click(start, R.id.activity_start_btnok);

		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(SafeQuestions.class.getName(), next.getComponent().getClassName());
		// On this path the code is handed to SafeQuestions as an extra and is not yet stored.
		assertEquals("1234", next.getStringExtra("password"));
	}

	@Test
	public void deleteTakesBackTheLastDigitOfTheSecondEntry() {
		StartActivity start = launch();
		// After 1234 the screen is on the repeat entry: "19" minus the deleted 9 leaves "1", then
		// "239" fills it to "1239", the delete leaves "123", and 4 completes "1234". The final 5
		// is ignored because the entry is full.
		type(start, "123419");
		click(start, R.id.activity_start_btnback);
		type(start, "239");
		click(start, R.id.activity_start_btnback);
		type(start, "45");
		assertEquals("1", text(start, R.id.activity_start_edit01));
		assertEquals("4", text(start, R.id.activity_start_edit04));
		click(start, R.id.activity_start_btnok);
		assertEquals(SafeQuestions.class.getName(), started(start));
	}

	@Test
	public void safeQuestionsStoreTheAnswerAndLockTheDefaultApps() {
		Intent intent = new Intent(context, SafeQuestions.class).putExtra("password", "1234")
				.putExtra("update", false).putExtra("islock", false);
		SafeQuestions ques = Robolectric.buildActivity(SafeQuestions.class, intent).setup().get();
		// Opens the question picker dialog; choosing item 3 is stored as safeques 3.
		click(ques, R.id.safe_ques_spinners);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listView);
		shadowOf(list).performItemClick(3);
		((EditText) ques.findViewById(R.id.activity_start_safe_ansinput)).setText("engineer");
		click(ques, R.id.activity_start_safe_ok);

		assertEquals("1234", prefs().getString("pwd", ""));
		assertEquals(3, prefs().getInt("safeques", 0));
		assertEquals("engineer", prefs().getString("safeans", ""));
		// Finishing first setup also fills the lock table with five packages, com.android.mms
		// among them.
		assertTrue(DBOperate.getInstance(context).isLocked("com.android.mms"));
		assertEquals(5, DBOperate.getInstance(context).query().size());
		assertEquals(MainActivity.class.getName(), started(ques));
		// Only one activity was started.
		assertNull(started(ques));
		assertTrue(ques.isFinishing());
	}

	@Test
	public void digitalCodeUnlocksFromLauncherAndForTheService() {
		storeDigital("4711");
		StartActivity start = launch();
		// There is no OK click: a correct four-digit code unlocks as soon as the fourth key is
		// pressed.
		type(start, "4711");
		assertEquals(MainActivity.class.getName(), started(start));
		assertTrue(start.isFinishing());

		// The nowPackage extra marks a screen opened by the lock service for that app. On success
		// the screen records the package in the application object and only finishes, without
		// opening MainActivity.
		Intent fromService = new Intent(context, StartActivity.class).putExtra("nowPackage", "com.android.mms");
		StartActivity lock = Robolectric.buildActivity(StartActivity.class, fromService).setup().get();
		type(lock, "4711");
		AppLockApplication app = (AppLockApplication) lock.getApplication();
		assertEquals("com.android.mms", app.getLastPackage());
		assertEquals("com.android.mms", app.getLastUnlock());
		assertTrue(app.isChecked());
		assertNull(started(lock));
		assertTrue(lock.isFinishing());
	}

	@Test
	public void wrongCodesLockTheKeypadUntilThreeMinutesPassed() throws Exception {
		storeDigital("4711");
		// The controller is kept so the activity can be paused, resumed and destroyed.
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity start = controller.get();
		type(start, "1111");
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		controller.pause().resume();
		assertEquals(1, prefs().getInt("failure_count", 0));
		// Two more wrong codes make three failures, which disables the keypad and shows the
		// more_failure title.
		type(start, "22223333");
		assertFalse(start.findViewById(R.id.activity_start_btn05).isEnabled());
		assertEquals(start.getString(R.string.more_failure), text(start, R.id.activity_start_titleText));
		controller.pause().destroy();

		// The third failure was almost three minutes ago: the keypad comes back by itself.
		prefs().edit().putLong("lft", System.currentTimeMillis() - 178500).commit();
		// 178500 ms is 1.5 s short of three minutes (180000 ms). The new screen therefore starts
		// locked, and waitUntil sees it re-enable well inside its 10 s limit.
		final StartActivity again = launch();
		assertFalse(again.findViewById(R.id.activity_start_btn05).isEnabled());
		// waitUntil idles the main looper between checks, so timed work posted by the screen can
		// run.
		waitUntil(() -> again.findViewById(R.id.activity_start_btn05).isEnabled());
		assertEquals(again.getString(R.string.input_pwd), text(again, R.id.activity_start_titleText));
	}

	@Test
	public void firstRunEntriesThatDifferStartOver() {
		StartActivity start = launch();
		// First entry 1234, repeat 5678: the two differ.
		type(start, "12345678");
		click(start, R.id.activity_start_btnok);
		assertEquals("The passwords differ", ShadowToast.getTextOfLatestToast());
		assertNull(started(start));
		assertEquals(start.getString(R.string.activity_start_titleText), text(start, R.id.activity_start_titleText));
		// The screen returns to the first-entry title with OK disabled, ready for a fresh pair.
		assertFalse(start.findViewById(R.id.activity_start_btnok).isEnabled());
	}

	@Test
	public void safetyAnswerMustBeOneToTwelveCharacters() {
		Intent intent = new Intent(context, SafeQuestions.class).putExtra("password", "1234");
		SafeQuestions ques = Robolectric.buildActivity(SafeQuestions.class, intent).setup().get();
		// An empty answer is refused first. Then "thirteen char", 13 characters, is refused as too
		// long, so 12 is the limit.
		click(ques, R.id.activity_start_safe_ok);
		assertEquals(ques.getString(R.string.safe_ans_empty), ShadowToast.getTextOfLatestToast());
		((EditText) ques.findViewById(R.id.activity_start_safe_ansinput)).setText("thirteen char");
		click(ques, R.id.activity_start_safe_ok);
		assertEquals(ques.getString(R.string.safe_ans_tolong), ShadowToast.getTextOfLatestToast());
		// Neither refusal stores the code or closes the screen.
		assertEquals("", prefs().getString("pwd", ""));
		assertFalse(ques.isFinishing());
	}

	@Test
	public void patternUnlocksAndItsThirdFailureLocksTheView() throws Exception {
		storeDigital("1234");
		// Pattern mode with no pattern stored, where drawing unlocks nothing.
		prefs().edit().putBoolean("changelock", false).commit();
		StartActivity unset = launch();
		draw(unset, 0, 1, 2, 4);
		assertNull(started(unset));
		assertFalse(unset.isFinishing());

		storePattern("0124");
		StartActivity start = launch();
		// Points 0, 1, 2 and 4 match the stored "0124".
		draw(start, 0, 1, 2, 4);
		assertEquals(MainActivity.class.getName(), started(start));

		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity wrong = controller.get();
		PicPwdView view = (PicPwdView) wrong.findViewById(R.id.pic_view);
		draw(wrong, 0, 3, 6, 7);
		// After a wrong pattern the pad still holds its four points, shown as an error rather than
		// cleared.
		assertEquals(4, view.getIndex().size());
		assertFalse(wrong.isFinishing());
		draw(wrong, 0, 3, 6, 7);
		draw(wrong, 8, 7, 6, 3);
		// The third wrong pattern shows more_failure above the pad.
		assertEquals(wrong.getString(R.string.more_failure), text(wrong, R.id.tv_old_pwd));
		// While the lockout lasts, even the correct pattern is not accepted, and the pad ends
		// empty.
		draw(wrong, 0, 1, 2, 4);
		assertTrue(view.getIndex().isEmpty());
		assertNull(started(wrong));
		controller.pause().destroy();

		// Same 178500 ms back-dating as the keypad test, so the lockout ends about 1.5 s after
		// launch.
		prefs().edit().putLong("lft", System.currentTimeMillis() - 178500).commit();
		final StartActivity again = launch();
		assertEquals(again.getString(R.string.more_failure), text(again, R.id.tv_old_pwd));
		waitUntil(() -> text(again, R.id.tv_old_pwd).equals(again.getString(R.string.input_pwd)));
		draw(again, 0, 1, 2, 4);
		assertEquals(MainActivity.class.getName(), started(again));
	}

	@Test
	public void forgottenPasswordLeadsToTheEditorOfTheLockType() {
		storeDigital("4711");
		StartActivity start = launch();
		click(start, R.id.activity_start_forget);
		Intent forget = shadowOf(start).getNextStartedActivity();
		ForgetPwd digital = Robolectric.buildActivity(ForgetPwd.class, forget).setup().get();
		// The question shown is entry 2 of R.array.answers, matching safeques 2 from storeDigital.
		assertEquals(digital.getResources().getStringArray(R.array.answers)[2], text(digital, R.id.safe_ques_spinners));
		((EditText) digital.findViewById(R.id.activity_start_safe_ansinput)).setText("cat");
		click(digital, R.id.activity_start_safe_ok);
		assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
		((EditText) digital.findViewById(R.id.activity_start_safe_ansinput)).setText("rex");
		click(digital, R.id.activity_start_safe_ok);
		// In digital mode a right answer leads to ChangePwd.
		assertEquals(ChangePwd.class.getName(), started(digital));

		storePattern("0124");
		StartActivity pattern = launch();
		// The pattern screen has its own forget button id, and there the right answer leads to
		// PicPwdActivity instead.
		click(pattern, R.id.forgetpwd);
		forget = shadowOf(pattern).getNextStartedActivity();
		ForgetPwd pic = Robolectric.buildActivity(ForgetPwd.class, forget).setup().get();
		((EditText) pic.findViewById(R.id.activity_start_safe_ansinput)).setText("rex");
		click(pic, R.id.activity_start_safe_ok);
		assertEquals(PicPwdActivity.class.getName(), started(pic));
	}

	@Test
	public void changePwdAsksTheOldCodeWhenSettingsOpenIt() {
		storeDigital("4711");
		// An intent carrying an extras bundle, even an empty one, is the Settings path, where the
		// old code is asked first. The next test opens ChangePwd with no extras, and it starts at
		// the new code.
		Intent fromSettings = new Intent(context, ChangePwd.class).putExtras(new android.os.Bundle());
		ChangePwd change = Robolectric.buildActivity(ChangePwd.class, fromSettings).setup().get();
		assertEquals(change.getString(R.string.old_pwd), text(change, R.id.activity_start_titleText));
		type(change, "1111");
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertEquals(change.getString(R.string.old_pwd), text(change, R.id.activity_start_titleText));
		type(change, "4711");
		assertEquals(change.getString(R.string.new_pwd), text(change, R.id.activity_start_titleText));
		// The new code 5566 typed twice; OK stores it and the screen only finishes.
		type(change, "55665566");
		click(change, R.id.activity_start_btnok);
		assertEquals("5566", prefs().getString("pwd", ""));
		assertNull(started(change));
		assertTrue(change.isFinishing());
	}

	@Test
	public void changePwdFromForgetPwdTakesTheNewCodeAtOnce() {
		storeDigital("4711");
		ChangePwd change = Robolectric.buildActivity(ChangePwd.class).setup().get();
		// With no extras, the first four digits are taken as the new code, and the title then asks
		// for it again.
		type(change, "9090");
		assertEquals(change.getString(R.string.new_pwd_again), text(change, R.id.activity_start_titleText));
		// The fifth digit is ignored once the repeat entry is full.
		type(change, "90905");
		assertEquals("9", text(change, R.id.activity_start_edit01));
		click(change, R.id.activity_start_btnok);
		assertEquals("9090", prefs().getString("pwd", ""));
		// On this path a StartActivity is opened after the code is stored.
		assertEquals(StartActivity.class.getName(), started(change));
	}

	@Test
	public void firstPatternIsDrawnTwiceAndStored() {
		PicPwdActivity pic = Robolectric.buildActivity(PicPwdActivity.class).setup().get();
		Button next = (Button) pic.findViewById(R.id.btn_pic);
		// Three points are too few: the button shows a toast and stays on the first step.
		draw(pic, 0, 1, 2);
		click(pic, R.id.btn_pic);
		assertEquals("Join at least 4 points", ShadowToast.getTextOfLatestToast());
		// Four points are accepted, and the button changes to Finish for the repeat.
		draw(pic, 0, 4, 8, 5);
		click(pic, R.id.btn_pic);
		assertEquals("Finish", next.getText().toString());
		// A repeat that differs sends the screen back to the first step with the Next label.
		draw(pic, 0, 4, 8, 7);
		click(pic, R.id.btn_pic);
		assertEquals("The passwords differ", ShadowToast.getTextOfLatestToast());
		assertEquals("Next", next.getText().toString());
		draw(pic, 0, 4, 8, 5);
		click(pic, R.id.btn_pic);
		draw(pic, 0, 4, 8, 5);
		click(pic, R.id.btn_pic);
		// Stored as the point indices joined in order, with pattern mode (changelock false)
		// switched on.
		assertEquals("0485", prefs().getString("picpwd", null));
		assertFalse(prefs().getBoolean("changelock", true));
		assertFalse(prefs().getBoolean("isfirstpic", true));
		assertTrue(pic.isFinishing());
	}

	@Test
	public void changingThePatternAsksTheOldOneFirst() {
		storePattern("0124");
		PicPwdActivity pic = Robolectric.buildActivity(PicPwdActivity.class).setup().get();
		assertEquals(pic.getString(R.string.old_pwd), text(pic, R.id.tv_pic));
		// With a pattern stored, the pad first asks for the old one, and the button stays hidden
		// until it is drawn right.
		assertEquals(View.GONE, pic.findViewById(R.id.btn_pic).getVisibility());
		draw(pic, 8, 7, 6, 3);
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		draw(pic, 0, 1, 2, 4);
		assertEquals(View.VISIBLE, pic.findViewById(R.id.btn_pic).getVisibility());
		draw(pic, 6, 7, 8, 5);
		click(pic, R.id.btn_pic);
		draw(pic, 6, 7, 8, 5);
		click(pic, R.id.btn_pic);
		assertEquals("6785", prefs().getString("picpwd", null));
	}

	@Test
	public void firstSetPwdActivityAsksPasswordThenEmail() {
		ActivityController<FirstSetPwdActivity> controller = Robolectric.buildActivity(FirstSetPwdActivity.class).setup();
		FirstSetPwdActivity first = controller.get();
		controller.pause().resume();
		Dialog pwd = ShadowDialog.getLatestDialog();
		assertTrue(pwd.isShowing());
		((EditText) pwd.findViewById(R.id.et_new_pwd)).setText("1234");
		((EditText) pwd.findViewById(R.id.et_new_pwd_again)).setText("1243");
		pwd.findViewById(R.id.btn_ok).performClick();
		assertEquals("The passwords differ", ShadowToast.getTextOfLatestToast());
		((EditText) pwd.findViewById(R.id.et_new_pwd)).setText("12a");
		((EditText) pwd.findViewById(R.id.et_new_pwd_again)).setText("12a");
		// "12a" is the same in both fields, so it is the 4-digit rule that refuses it.
		pwd.findViewById(R.id.btn_ok).performClick();
		assertEquals("The password must be 4 digits", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getString("pwd", ""));
		((EditText) pwd.findViewById(R.id.et_new_pwd)).setText("1234");
		((EditText) pwd.findViewById(R.id.et_new_pwd_again)).setText("1234");
		pwd.findViewById(R.id.btn_ok).performClick();
		assertEquals("1234", prefs().getString("pwd", ""));
		// Storing the code starts the lock service, and the email dialog then becomes the latest
		// dialog.
		assertEquals(AppLockService.class.getName(), shadowOf(first).getNextStartedService().getComponent().getClassName());

		Dialog email = ShadowDialog.getLatestDialog();
		email.findViewById(R.id.btn_ok).performClick();
		assertEquals("The email is empty", ShadowToast.getTextOfLatestToast());
		assertTrue(email.isShowing());
		((EditText) email.findViewById(R.id.et_email)).setText("me@mail.example");
		email.findViewById(R.id.btn_ok).performClick();
		idle();
		assertEquals("me@mail.example", prefs().getString("email", ""));
		assertTrue(first.isFinishing());

		// With a code already stored, the activity only starts the service and finishes.
		FirstSetPwdActivity again = Robolectric.buildActivity(FirstSetPwdActivity.class).setup().get();
		assertEquals(AppLockService.class.getName(), shadowOf(again).getNextStartedService().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
