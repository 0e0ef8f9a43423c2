/*
 * Guards entry with a four-digit PIN or a drawn pattern, and on first setup collects a PIN twice
 * before handing off to the security-question screen. onResume reads the "changelock" and
 * "safeans" preferences to choose a mode. The keypad path runs through onClick, getpwd and
 * analysPwd, building the shared password string four digits at a time while editPosition counts
 * keystrokes from 0 to 8. The pattern path arrives through checkPicPwd, called by PicPwdView.
 * FailureBean tracks wrong attempts and calls invalidateView when input may be re-enabled; on
 * success the activity opens MainActivity or, when launched with a nowPackage extra, records the
 * unlock in AppLockApplication.
 */
package com.syvotor.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvotor.adcms.Ad;
import com.syvotor.applock.bean.FailureBean;
import com.syvotor.applock.util.MakeVibrate;
import com.syvotor.applock.util.ShowToast;
import com.syvotor.applock.view.PicPwdView;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.ServerUtilities;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class StartActivity extends Activity implements View.OnClickListener, PicPwdView.PicPwdListener,
        FailureBean.InvalidateViewListener {
    private EditText[] pwds;
    private Button[] numbers;
    private Button btn_clear;
    private Button btn_back;
    private Button btn_ok;
    /**
     * Counts digits typed: 0-3 fill the first entry, 4-7 the confirmation, and 8 means both are
     * full. The active box is always pwds[editPosition % 4].
     */
    private int editPosition = 0;
    private Button btn_forget_pwd;
    /**
     * Set to 1 while the security-question layout is shown, so that onKeyDown returns to the
     * keypad instead of leaving.
     */
    private int page = 0;
    private SharedPreferences data;
    private TextView titleText;
    /**
     * Grows by four characters per getpwd call. During setup it ends up holding both entries, e.g.
     * "12341234", and resetInput empties it.
     */
    private String password = "";
    private FailureBean fb;
    /**
     * Set in onResume when no PIN or no security answer is stored. It switches the fourth
     * keystroke in onClick from verifying to starting the confirmation round.
     */
    private boolean isFristCreate = false;// 是否是第一次创建用户
    private boolean isPwdCorrect = false;
    /**
     * The stored PIN that the four typed digits are compared against.
     */
    private String oldpwd;
    private boolean vibrate;
    private boolean updateUser = false;// 更新
    /**
     * True only when the launching intent carried nowPackage. On success the application object is
     * updated instead of opening MainActivity, and Back goes to the home screen.
     */
    private boolean isLock;//是否是锁下来的
    private String nowPackage;
    private AppLockApplication application;
    private PicPwdView view;
    private TextView picText;
    private boolean isIcon;
    // handler的常量
    private static final int ENABLE = 0;

    /**
     * Receives ENABLE from invalidateView and changes views on the thread whose looper it was
     * built with, the one that created the activity.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ENABLE:
                    // 图案锁：恢复可触摸
                    if (!data.getBoolean("changelock", true)) {
                        view.setCanTouch(true);
                        picText.setText(R.string.input_pwd);
                    }
                    // numbers stays null in pattern mode because initViews never ran.
                    if (numbers != null) {
                        // 设置各按键为默认配置
                        setViewState(true);
                    }
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        data = getSharedPreferences("applock", MODE_PRIVATE);
        // Registration errors are swallowed so that a failure there does not stop the lock screen
        // from appearing.
        try {
            ServerUtilities.register(this);
        } catch (Exception e) {
        }

        Ad app = new Ad(this, "33");
        app.showAd();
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
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        boolean lockType = data.getBoolean("changelock", true);
        vibrate = data.getBoolean("vibrate", true);
        // Rebuilt and reinitialised on every resume, with this activity as its listener so it can
        // report when input may be re-enabled.
        fb = new FailureBean(this);
        fb.initData();
        fb.setIvl(this);   /*实现invalidateView()，使标题文字和九宫按键同步*/
        nowPackage = this.getIntent().getStringExtra("nowPackage");
        if (nowPackage != null) {
            isLock = true;//锁屏
            application = (AppLockApplication) this.getApplication();
        }
        // The keypad is used in numeric mode, and also whenever no security answer exists yet, so
        // first-time setup always goes through the keypad even if pattern mode is selected.
        if (lockType || data.getString("safeans", "").equals("")) {//数字密码方式或者安全问题答案为空
            oldpwd = data.getString("pwd", "");
            if (oldpwd.equals("")) {
                isFristCreate = true;
            } else if (!data.getString("pwd", "").equals("") && data.getString("safeans", "").equals("")) {
                isFristCreate = true;
            }
            this.initViews();//初始化视图组件
        } else {
            setContentView(R.layout.applockpic);
            btn_forget_pwd = (Button) findViewById(R.id.forgetpwd);
            picText = (TextView) findViewById(R.id.tv_old_pwd);
            boolean path = data.getBoolean("pathvisiable", true);
            view = (PicPwdView) findViewById(R.id.pic_view);
            view.setPpl(this);
            view.setPath(path);
            view.setVibrate(vibrate);
            // If the lockout is still running, the pattern view starts untouchable until
            // invalidateView re-enables it.
            if (!fb.isFailureTimeOver()) {
                view.setCanTouch(false);
                picText.setText(R.string.more_failure);
            }
            btn_forget_pwd.setOnClickListener(new ForgetPwdClick());
        }
    }

    /**
     * 调用函数，实现各个布局组件实例化
     */
    private void initViews() {
        // onClick maps digits by view id, so the array order only matters for enabling and
        // disabling the keys as a group.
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

        // Must run before the digit listeners so that only the first box is active when typing
        // starts.
        initEditText();// 初始化EditText设置

        for (int i = 0, len = numbers.length; i < len; i++) {
            numbers[i].setOnClickListener(this);
        }

        btn_clear = (Button) findViewById(R.id.activity_start_btnclear);
        btn_back = (Button) findViewById(R.id.activity_start_btnback);
        btn_ok = (Button) findViewById(R.id.activity_start_btnok);
        btn_forget_pwd = (Button) findViewById(R.id.activity_start_forget);/*忘记密码按键又不一样*/
        titleText = (TextView) findViewById(R.id.activity_start_titleText);

        btn_clear.setOnClickListener(new BtnClickListener());
        btn_back.setOnClickListener(new BtnClickListener());
        btn_ok.setOnClickListener(new BtnClickListener());
        btn_forget_pwd.setOnClickListener(new BtnClickListener());

        // In verify mode there is no OK step; the fourth digit checks the PIN directly, so OK is
        // hidden and "forgot password" shown.
        if (!isFristCreate) {
            titleText.setText(R.string.input_pwd);
            btn_ok.setVisibility(View.GONE);
            btn_forget_pwd.setVisibility(View.VISIBLE);
        }
        btn_ok.setEnabled(false);

        if (fb.isFailureTimeOver()) {// 设置各按键为默认配置
            setViewState(true);
        } else {
            setViewState(false);
        }
    }

    /**
     * 设置输入框
     */
    @SuppressLint("NewApi")
    private void initEditText() {
        for (int i = 0, len = pwds.length; i < len; i++) {
            // TYPE_NULL keeps the soft keyboard from opening. Boxes after the first stay disabled
            // until onClick enables them one by one.
            pwds[i].setInputType(EditorInfo.TYPE_NULL);
            if (i > 0) {
                pwds[i].setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Once both entries are full, further digits are ignored until Back, Clear or OK changes
        // the state.
        if (editPosition == 8) {// 两次密码已输满
            return;
        }
        if (vibrate) {
            new MakeVibrate(this).vibrate();
        }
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
        // Each digit is visible briefly, then MyRunnable switches that box to password input 200
        // ms later. The box is chosen before editPosition advances, so it is the one just written.
        new Handler().postDelayed(new MyRunnable(pwds[editPosition % 4]), 200);// 延时0.2s后隐藏输入
        editPosition++;
        // The fourth digit ends the first entry, whether verifying or setting up.
        if (editPosition == 4) {
            if (!isFristCreate) {// 如果不是第一次创建密码
                this.getpwd();
                // For example, a stored "1234" and keys 1, 2, 3, 4 give password "1234", a match.
                if (oldpwd.equals(password)) {
                    // Only the keypad success path resets the failure count here before saving it.
                    fb.threadIsOver();//解锁成功，将错误次数置0
                    fb.saveData();//储存密码错误次数和帐号
                    if (!isLock) {//非锁屏情况
                        Intent i = new Intent(this, MainActivity.class);
                        startActivity(i);
                    } else {
                        application.setLastPackage(nowPackage);//将上一次的软件包名设置为现在的
                        application.setChecked(true);//标记已通过检查
                        if (nowPackage != null) {
                            application.setLastUnlock(nowPackage);
                        }
                    }
                    finish();
                    return;
                } else {
                    // Also empties password, so the next attempt starts from an empty string.
                    resetInput();
                    ShowToast.showMessage(this, R.string.failure);
                    // When the limit is reached the keys are disabled until FailureBean signals
                    // through invalidateView.
                    if (fb.isMaxFailureCount()) {// 错误次数达到用户设定次数的时候
                        setViewState(false);// 取消各个按键
                    }
                    return;
                }
            } else {
                // Setup mode: the first four digits are kept in password, then the boxes are
                // cleared and made visible again for the confirmation.
                titleText.setText(R.string.activity_start_second);
                this.getpwd();
                clearEditText();// 清空之前的密码
                showInput();
            }
        }
        // Both entries are now in password as eight characters. The comparison waits until the
        // user taps OK.
        if (editPosition == 8) {
            btn_ok.setEnabled(true);
            this.getpwd();
        }
        // Enables and focuses the next box. After the fourth digit this targets pwds[0] again.
        if (editPosition <= 7) {
            pwds[editPosition % 4].setEnabled(true);
            pwds[editPosition % 4].requestFocus();
        }

    }

    /**
     * 将各输入框中的内容追加到密码
     */
    public void getpwd() {
        // Appends and never resets, so callers rely on resetInput to empty password before a new
        // round.
        for (int i = 0, len = pwds.length; i < len; i++) {
            password = password + pwds[i].getText();
        }
    }

    /**
     * 清空EditText中的内容,及状态信息
     */
    private void clearEditText() {
        for (int i = 0, len = pwds.length; i < len; i++) {
            pwds[i].setText("");
            if (i > 0) {
                pwds[i].setEnabled(false);
            }
        }
    }

    /**
     * 分析用户输入的密码是否收否一致
     */
    private void analysPwd() {
        // Splits the two entries. For "12345678", "1234" and "5678" differ, so the title returns
        // to the first prompt and input is reset.
        String pwd1 = password.substring(0, 4);
        String pwd2 = password.substring(4);
        if (pwd1.equals(pwd2)) {
            ShowToast.showMessage(this, R.string.pwd_pass);
            this.startSetsalfeQues();// 开始设置安全问题
        } else {
            titleText.setText(R.string.activity_start_titleText);
            ShowToast.showMessage(this, R.string.pwdnotequal);
            resetInput();
        }
    }

    /**
     * 用户输入重置管理程序
     */
    private void resetInput() {
        clearEditText();
        // Without this, the next getpwd would append onto the old digits and every later
        // comparison would fail.
        password = "";// 清空第一次输入的密码
        editPosition = 0;
        pwds[0].requestFocus();// 聚焦
        showInput();
        btn_ok.setEnabled(false);
    }

    /**
     * 实现EditText输入可见
     */
    @SuppressLint("NewApi")
    private void showInput() {
        for (int i = 0, len = pwds.length; i < len; i++) {
            pwds[i].setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    /**
     * button点击管理类
     */
    class BtnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_start_btnback:// 删除最后输入的数字
                    deletePwdNum();
                    break;
                case R.id.activity_start_btnclear:// 清除用户设置的密码
                    resetInput();// 执行重置
                    // In verify mode the title keeps whatever setViewState last set.
                    if (isFristCreate) {
                        titleText.setText(R.string.activity_start_titleText);
                    }
                    break;
                case R.id.activity_start_forget:// 忘记密码
                    startActivity(new Intent(StartActivity.this, ForgetPwd.class));
                    // Finished so that the forgot-password screen is not stacked over this one.
                    finish();
                    break;
                case R.id.activity_start_btnok:// 确认密码是否一致
                    analysPwd();
                    break;
            }
        }
    }

    /**
     * 设置安全问题
     */
    private void startSetsalfeQues() {
        Intent i = new Intent(this, SafeQuestions.class);
        Bundle b = new Bundle();
        b.putBoolean("update", updateUser);
        // analysPwd only gets here when both halves are equal, so the second half is the same PIN
        // as the first.
        b.putString("password", password.substring(4));//密码取后四位
        b.putBoolean("islock", isLock);
        i.putExtras(b);
        startActivity(i);
        finish();
    }

    /**
     * 安全问题设置页面
     */

    class SetQues {

        Spinner spinner;
        int selected = 0;
        EditText ansInput;
        Button ok;
        String ques;
        String ans;

        /**
         * 加载安全问题布局并绑定控件
         */
        public SetQues() {
            setContentView(R.layout.activity_start_safeques);
            // Lets onKeyDown take Back to the keypad layout rather than closing the activity.
            page = 1;// 翻页
            LinearLayout ques_father = (LinearLayout) findViewById(R.id.ques_father);
            // Controls are found by child position: index 2 is the spinner, 4 the answer field, 5
            // the button. Reordering the layout breaks these casts.
            View[] views = new View[ques_father.getChildCount()];
            for (int i = 0, len = views.length; i < len; i++) {
                views[i] = ques_father.getChildAt(i);
            }
            String[] sipnner_res = StartActivity.this.getResources().getStringArray(R.array.answers);
            spinner = (Spinner) views[2];
            ansInput = (EditText) views[4];
            ok = (Button) views[5];
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(StartActivity.this,
                    android.R.layout.simple_spinner_item, sipnner_res);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selected = position;
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
            ok.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    String ans = ansInput.getText().toString();
                    // The answer must be 1 to 12 characters. Only then is it stored and
                    // MainActivity opened.
                    if (ans.length() > 12) {
                        ShowToast.showMessage(StartActivity.this, R.string.safe_ans_tolong);
                    } else if (ans.length() == 0) {
                        ShowToast.showMessage(StartActivity.this, R.string.safe_ans_empty);
                    } else {
                        stroeAns(selected, ans);// 存储安全问题答案
                        Intent i = new Intent(StartActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * 存储安全问题答案
     */
    public void stroeAns(int position, String ans) {
        ShowToast.showMessage(this, R.string.complete);
        SharedPreferences.Editor editor = getSharedPreferences("applock", MODE_PRIVATE).edit();
        // Saves the first four characters, the PIN as first typed, alongside the chosen question
        // index and the answer.
        editor.putString("pwd", password.substring(0, 4));//密码取前四位
        editor.putInt("safeques", position);
        editor.putString("safeans", ans);
        editor.commit();
    }

    /**
     * 延迟将输入框设为密码模式
     */
    class MyRunnable implements Runnable {
        private final EditText edit;

        public MyRunnable(EditText edit) {
            this.edit = edit;
        }

        @SuppressLint("NewApi")
        public void run() {
            // Replaces the visible variation that showInput set, masking the digit once the delay
            // has passed.
            edit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * 重写返回健
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // From the question page, the keypad layout is rebuilt and reset. The views must be
            // found again because setContentView replaced them.
            if (page == 1) {
                setContentView(R.layout.activity_start);
                initViews();
                resetInput();
                page = 0;
                return false;
            }
            // When guarding another app, Back opens the home screen and closes this activity
            // instead of running the default Back behaviour.
            if (isLock) {//锁屏情况下
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 忘记密码 实现点击
     */
    class ForgetPwdClick implements View.OnClickListener {
        public void onClick(View v) {
            StartActivity.this.startActivity(new Intent(StartActivity.this, ForgetPwd.class)
                    .putExtras(new Bundle()));
        }

    }


    /**
     * 设置各按键默认状态
     *
     * @param isEnable 是否启用数字按键
     */
    public void setViewState(boolean isEnable) {
        // false is used for the lockout state: the title shows the failure message and all ten
        // digit keys are disabled.
        if (isEnable == false) {
            titleText.setText(R.string.more_failure);// 错误密码次数达到设置次数
        } else {
            if (!isFristCreate) {
                titleText.setText(R.string.input_pwd);
            }
        }
        for (int i = 0, len = numbers.length; i < len; i++) {
            numbers[i].setEnabled(isEnable);
        }

    }

    @Override
    public void checkPicPwd() {
        // The pattern is compared as a digit string built from the view's point indices.
        if (fb.isPicPwdCorrect(intToString())) {// 密码正确
            correct();
        } else {// 密码错误
            if (fb.isMaxFailureCount()) {
                // Clears the drawn pattern and redraws before blocking touch, so no stale path
                // stays on screen during the lockout.
                view.initData();
                view.invalidate();
                view.setCanTouch(false);
                picText.setText(R.string.more_failure);
            } else {
                view.pwdError();
            }
        }
    }


    @Override
    public void invalidateView() {
        // Posts to the handler rather than changing views directly inside the FailureBean
        // callback.
        handler.sendEmptyMessage(ENABLE);
    }

    /**
     * 获取手势密码的String值
     */
    private String intToString() {
        // Joins the point indices in drawing order, e.g. [0, 4, 8] becomes "048".
        StringBuilder sb = new StringBuilder();
        ArrayList<Integer> index = view.getIndex();
        for (int i = 0; i < index.size(); i++) {
            sb.append(index.get(i));
        }
        return sb.toString();
    }


    /**
     * 密码输入正确, 做出下一步操作
     */
    private void correct() {
        isPwdCorrect = true;
        // Success step for the pattern path. It opens MainActivity, or marks the guarded package
        // as checked and unlocked.
        if (!isLock) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            application.setLastPackage(nowPackage);
            application.setChecked(true);
            if (nowPackage != null) {
                application.setLastUnlock(nowPackage);
            }
        }
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including after a success branch has called finish.
        fb.saveData();//储存密码错误次数和帐号
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions are ignored so teardown always completes.
            ServerUtilities.onDestroy(this);
        } catch (Exception e) {

        }
    }

    /**
     * 删除最后输入的一位密码
     */
    private void deletePwdNum() {
        // Example: at 6, pwds[2] loses focus, editPosition drops to 5, and pwds[1], holding the
        // sixth digit, is cleared. At 4 it never drops, so the first entry cannot be edited once
        // confirmation has started.
        if (editPosition != 4 && editPosition > 0) {
            pwds[editPosition % 4].clearFocus();// 清除聚焦点
        }
        if (editPosition == 8) {// 第二次输入已追加到密码, 去掉它
            // Only at 8 has the confirmation been appended to password, so it is trimmed back to
            // the first entry and OK is disabled again.
            password = password.substring(0, 4);
            btn_ok.setEnabled(false);
        }
        if (editPosition > 0 && editPosition != 4) {
            editPosition--;
        }
        EditText et = pwds[editPosition % 4];
        et.requestFocus();// 聚到editPosition这个点位
        et.setText("");// 置空
    }

}
