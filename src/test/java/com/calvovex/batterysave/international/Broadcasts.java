/*
 * Test helper that sends broadcasts through the application and runs them to completion on the
 * main looper.
 */
package com.calvovex.batterysave.international;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

/** Broadcasts as the system sends them, delivered before the test goes on. */
class Broadcasts {

	static void send(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Receivers run on the main looper; idling it makes their effects visible to the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The battery-changed broadcast. */
	static void battery(int level, int status) {
		// Scale 100 makes the level equal to the percent.
		send(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", level).putExtra("scale", 100).putExtra("status", status));
	}
}
