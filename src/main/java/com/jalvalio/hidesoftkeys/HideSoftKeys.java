/*
 * Dims the system bars of the given activity by setting low-profile mode on its decor view, on the
 * UI thread and only on Honeycomb or later.
 */
package com.jalvalio.hidesoftkeys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;

public class HideSoftKeys{
	
	@SuppressLint("NewApi")
	public static void Hide(final Activity _active)
	{
		_active.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				View decorView = _active.getWindow().getDecorView();
				// Put the system bars into low profile mode.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
					decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
		});
	}

}
