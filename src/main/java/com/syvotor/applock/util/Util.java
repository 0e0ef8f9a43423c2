/*
 * Provides helpers for checking password characters and for switching a password field between
 * visible and hidden.
 */
package com.syvotor.applock.util;

import android.text.InputType;
import android.text.Selection;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

	
	
	/**
	 * The pattern must match the whole string, and because of * an empty string also returns true.
	 */
	public static boolean isLetterOrNumber(String str) {
		Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
		Matcher m = pattern.matcher(str);
		return m.matches();
	}
	
	public static void showPassWord(EditText et){
		et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		et.requestFocus();
		// Puts the cursor back at the end of the text after the input type has changed.
		Selection.setSelection(et.getText(), et.getText().toString().length());
	}
	
	public static void hidePassWord(EditText et){
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et.requestFocus();
		Selection.setSelection(et.getText(), et.getText().toString().length());
	}

	
}
