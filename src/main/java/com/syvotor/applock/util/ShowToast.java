/*
 * Shows a short toast from either a text string or a string resource id.
 */
package com.syvotor.applock.util;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {
	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, int message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
