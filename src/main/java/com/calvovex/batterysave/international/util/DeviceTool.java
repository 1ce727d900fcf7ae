/*
 * Reads display metrics through a Context's resources, so the value follows that context's
 * configuration.
 */
package com.calvovex.batterysave.international.util;

import android.content.Context;

public class DeviceTool {
	/**
	 * The display's logical density, the factor from dp to pixels (1.0 on mdpi, 2.0 on xhdpi).
	 */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
