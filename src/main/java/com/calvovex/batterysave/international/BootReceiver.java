/*
 * Starts BatteryChangeService on any broadcast it receives, so battery monitoring, the widgets and
 * the notification run without the app being opened.
 */
package com.calvovex.batterysave.international;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context,BatteryChangeService.class); // 如果需要在开机时运行某个服务，可以在这边运行
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(i);
	}

}
