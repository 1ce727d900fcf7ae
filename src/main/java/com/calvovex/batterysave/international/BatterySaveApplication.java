/*
 * Holds an app-wide isGuide flag; while it is true, the battery service skips automatic saving.
 */
package com.calvovex.batterysave.international;

import android.app.Application;

public class BatterySaveApplication extends Application {

	public boolean isGuide = false;
	
}
