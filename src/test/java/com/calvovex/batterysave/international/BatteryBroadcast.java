package com.calvovex.batterysave.international;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

/** The battery-changed broadcast as the system sends it, delivered before the test goes on. */
class BatteryBroadcast {

	static void send(int level, int status) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", level).putExtra("scale", 100).putExtra("status", status));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
