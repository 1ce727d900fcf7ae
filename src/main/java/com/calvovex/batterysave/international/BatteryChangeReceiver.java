/*
 * Turns battery broadcasts into listener callbacks. Each ACTION_BATTERY_CHANGED intent is reduced
 * to a whole percentage. A percentage that differs from the last one seen is saved to preferences
 * and reported to the change listener. The status extra is reported to the charging listener as
 * either charging or discharging, and both listeners are optional.
 */
package com.calvovex.batterysave.international;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

public class BatteryChangeReceiver extends BroadcastReceiver {

	
	/**
	 * Starts at -1 so that the first reported percentage, normally 0 to 100, counts as a change.
	 */
	private int lastValue = -1;
	/**
	 * Set on every onReceive before isChanged runs, because isChanged needs it to open the
	 * preferences.
	 */
	private Context context;
	private BatteryChangeListener bChangeListener;
	private BatteryChargingListener bChargingListener;
	public interface BatteryChargingListener {
		public void batteryCharging();
		public void batteryDisCharging();
	}
	
	public interface BatteryChangeListener {
		public void batteryChanged();
	}
	
	/**
	 * @return the bChangeListener
	 */
	public BatteryChangeListener getbChangeListener() {
		return bChangeListener;
	}

	/**
	 * @param bChangeListener the bChangeListener to set
	 */
	public void setbChangeListener(BatteryChangeListener bChangeListener) {
		this.bChangeListener = bChangeListener;
	}

	/**
	 * @return the bChargingListener
	 */
	public BatteryChargingListener getbChargingListener() {
		return bChargingListener;
	}

	/**
	 * @param bChargingListener the bChargingListener to set
	 */
	public void setbChargingListener(BatteryChargingListener bChargingListener) {
		this.bChargingListener = bChargingListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			int level = intent.getIntExtra("level", 0);// 当前电量
			int scale = intent.getIntExtra("scale", 100);// 总电量
			// Integer division that is not clamped here: for example, level 45 of scale 50 gives
			// 90.
			int percent = level * 100 / scale;
			if(isChanged(percent)) {
				if(bChangeListener != null) bChangeListener.batteryChanged();
			}
			switch(intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN)) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
				if(bChargingListener != null) bChargingListener.batteryCharging();
				break;
			// A full battery is reported as charging too; every other status, including unknown,
			// goes to batteryDisCharging.
			case BatteryManager.BATTERY_STATUS_FULL:
				if(bChargingListener != null) bChargingListener.batteryCharging();
				break;
			default:
				if(bChargingListener != null) bChargingListener.batteryDisCharging();
				break;
			}
		}
	}

	private boolean isChanged(int newValue) {
		boolean isChanged = false;
		if (newValue == lastValue) {
			isChanged = false;
		} else {
			isChanged = true;
			// Each new percentage is written under "bv" in the "batterysave" preferences before
			// lastValue moves on.
			SharedPreferences pre = context.getSharedPreferences("batterysave", Activity.MODE_PRIVATE);
			SharedPreferences.Editor ed = pre.edit();
			ed.putInt("bv", newValue);
			ed.commit();
			lastValue = newValue;
		}
		return isChanged;
	}
	
}
