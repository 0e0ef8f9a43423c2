/*
 * Dialog whose constructor inflates its layout, wires the OK button to onClick and shows itself at
 * once. onClick trims the typed text and refuses an empty value with a toast, leaving the dialog
 * open. Otherwise it commits the text synchronously to the Constant.APPLOCK preferences, shows a
 * success toast and dismisses.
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
 * Asks for an email address and stores it under Constant.EMAIL. Shows itself when built.
 */
public class SetEmailDialog extends Dialog implements View.OnClickListener {

	private EditText email;

	public SetEmailDialog(Context context) {
		super(context);
		setTitle(R.string.email_notice);
		setContentView(R.layout.setemail);
		email = (EditText) findViewById(R.id.et_email);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		show();
	}

	@Override
	public void onClick(View v) {
		String text = email.getText().toString().trim();
		// Because of the trim, input made only of spaces also counts as empty; the address format
		// is not checked.
		if (text.length() == 0) {
			ShowToast.showMessage(getContext(), R.string.email_empty);
			return;
		}
		SharedPreferences.Editor editor = getContext()
				.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE).edit();
		editor.putString(Constant.EMAIL, text);
		editor.commit();
		ShowToast.showMessage(getContext(), R.string.email_set_success);
		dismiss();
	}
}
