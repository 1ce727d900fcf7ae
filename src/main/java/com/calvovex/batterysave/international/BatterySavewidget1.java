/*
 * Widget provider whose only work is to start BatteryChangeService, both on the system's widget
 * update and on the app's own widget_update broadcast.
 */
package com.calvovex.batterysave.international;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Home-screen widget with the percent and the saving switch. BatteryChangeService fills it in
 * updateView, so every update, and the main screen's widget_update broadcast after saving, only
 * starts that service.
 */
public class BatterySavewidget1 extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base call dispatches the standard widget broadcasts to onUpdate and the other
		// callbacks; the custom action passes through it untouched.
		super.onReceive(context, intent);
		if ("cn.menue.batterysave.international.widget_update".equals(intent.getAction())) {
			context.startService(new Intent(context, BatteryChangeService.class));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// appWidgetIds goes unused, because one service start refreshes every widget.
		context.startService(new Intent(context, BatteryChangeService.class));
	}
}
