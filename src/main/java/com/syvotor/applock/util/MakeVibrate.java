/*
 * Gives one short vibration through the system Vibrator service, using the context that was passed
 * in.
 */
package com.syvotor.applock.util;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

public class MakeVibrate {

	private Context context;
	
	public MakeVibrate(Context context){
		this.context = context;
	}
	
	public void vibrate(){
		Vibrator vibrator = ( Vibrator ) context.getSystemService(Service.VIBRATOR_SERVICE);
		// The pattern waits 0 ms and then vibrates for 50 ms; the -1 passed to vibrate means it
		// does not repeat.
		long[] pattern = {0,50};
		vibrator.vibrate( pattern, -1);
	}
}
