/*
 * A one-shot windowed step for brightness: it passes the extra to
 * CustomSaveOperate.operateBrightness and then finishes.
 */
package com.calvovex.batterysave.international;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Started by DoSaveService, which has no window of its own: applies the "screen_brightness"
 * extra (0 to 1) to this activity's window and closes.
 */
public class DoBrightnessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, 1f is used. ServiceTest expects 40/255 for a saved level of 40.
		CustomSaveOperate.operateBrightness(this,
				getIntent().getFloatExtra(Settings.System.SCREEN_BRIGHTNESS, 1f));
		finish();
	}
}
