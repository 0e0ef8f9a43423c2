/*
 * Dialog that shows itself when built and checks its two entries when OK is pressed. Equality is
 * checked first, so mismatched entries get the mismatch toast even if neither has 4 digits.
 * Matching entries must then be exactly four characters 0 to 9. On success the value is committed
 * to the Constant.APPLOCK preferences, the dialog is dismissed and the optional listener from
 * setOpsl is told, in that order.
 */
package com.syvotor.applock.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.syvotor.applock.R;
import com.syvotor.applock.constant.Constant;
import com.syvotor.applock.util.ShowToast;

/**
 * Asks for a 4-digit password twice and stores it under Constant.PWD. Shows itself when built.
 */
public class SetPwdDialog extends Dialog implements View.OnClickListener {

	private EditText pwd;
	private EditText pwdAgain;
	private OnPwdSetListener opsl;

	public SetPwdDialog(Context context) {
		super(context);
		setTitle(R.string.activity_start_titleText);
		setContentView(R.layout.setdigitalpwd);
		pwd = (EditText) findViewById(R.id.et_new_pwd);
		pwdAgain = (EditText) findViewById(R.id.et_new_pwd_again);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		show();
	}

	public void setOpsl(OnPwdSetListener opsl) {
		this.opsl = opsl;
	}

	@Override
	public void onClick(View v) {
		String first = pwd.getText().toString();
		if (!first.equals(pwdAgain.getText().toString())) {
			ShowToast.showMessage(getContext(), R.string.pwdnotequal);
		} else if (!first.matches("\\d{4}")) {
			ShowToast.showMessage(getContext(), R.string.pwd_count_error);
		} else {
			SharedPreferences.Editor editor = getContext()
					.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE).edit();
			editor.putString(Constant.PWD, first);
			editor.commit();
			ShowToast.showMessage(getContext(), R.string.pwd_set_success);
			dismiss();
			// opsl stays null unless setOpsl was called before OK is pressed; in that case no one
			// is told.
			if (opsl != null) {
				opsl.onPwdSetted();
			}
		}
	}

	public interface OnPwdSetListener {
		public void onPwdSetted();
	}
}
