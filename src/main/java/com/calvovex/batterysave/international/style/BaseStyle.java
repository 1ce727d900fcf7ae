/*
 * Declares abstract getters that each return an int, with no fields and no logic of their own, so
 * a concrete subclass must supply every value. The getters come in on and off groups for switches
 * such as wifi, bluetooth, GPS, save mode and the widget modes, plus fixed brightness steps,
 * use-time rows, activity layouts and widget layouts. Callers pick the getter for the state they
 * are showing.
 */
package com.calvovex.batterysave.international.style;

/**
 * With no state, an instance is only a fixed mapping from getter to int, chosen entirely by the
 * subclass.
 */
public abstract class BaseStyle {
	public abstract int getBatteryHealthId();

	public abstract int getBatteryTemperatureId();

	public abstract int getBatteryVoltageId();

	public abstract int getBatteryTechId();

	public abstract int getListViewInId();

	public abstract int getListViewOutId();

	public abstract int getSaveModeOnStateId();

	public abstract int getSaveModeOffStateId();

	public abstract int getSaveModeOnId();

	public abstract int getSaveModeOffId();

	public abstract int getWifiOnId();

	public abstract int getWifiOffId();

	public abstract int getBluetoothOnId();

	public abstract int getBluetoothOffId();

	public abstract int getAriplaneOnId();

	public abstract int getAriplaneOffId();

	public abstract int getGpsOnId();

	public abstract int getGpsOffId();

	public abstract int getBrightnessAutoId();

	public abstract int getBrightness15Id();

	public abstract int getBrightness30Id();

	public abstract int getBrightness100Id();

	public abstract int getBrightness240Id();

	public abstract int getLightOnId();

	public abstract int getLightOffId();

	public abstract int getLightArrowsOnId();

	public abstract int getLightArrowsOffId();

	public abstract int getBatteryViewCenterId();

	public abstract int getBatteryValueId();

	public abstract int getWaittimeId();

	public abstract int getCalltimeId();

	public abstract int getWebtimeId();

	public abstract int getMusictimeId();

	public abstract int getVideotimeId();

	public abstract int getSettingActivityLayoutId();

	public abstract int getModeSettingActivityLayoutId();

	public abstract int getCustomModeSettingActivityLayoutId();

	public abstract int getBatterySaveActivityLayoutId();

	public abstract int getWidget4x1LayoutId();

	public abstract int getWidget4x2LayoutId();

	/**
	 * This is the only getter that returns an array rather than a single int, and its length and
	 * order are left to the subclass.
	 */
	public abstract int[] getWidgetBattery();

	public abstract int getWidgetSaveModeOnId();

	public abstract int getWidgetCustomModeOnId();

	public abstract int getWidgetSaveModeStateOnId();

	public abstract int getWidgetSaveModeOffId();

	public abstract int getWidgetCustomModeOffId();

	public abstract int getWidgetSaveModeStateOffId();
	
	public abstract int getModeSettingSelectOnId();
	
	public abstract int getModeSettingSelectOffId();
}
