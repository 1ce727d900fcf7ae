/*
 * Static helpers that read and switch device settings for a custom power-saving mode: Wi-Fi,
 * Bluetooth, GPS, auto-sync, ringer and vibrate, brightness and airplane mode. The operate methods
 * for Wi-Fi, Bluetooth, GPS and sync first read the current state and act only when it differs
 * from the request, so asking for the state already in force counts as success. Bluetooth and sync
 * are reached by reflection, and GPS, and Bluetooth below ECLAIR, are switched by a broadcast to
 * the settings app's widget provider. Many methods catch their exceptions and return a fallback
 * value rather than throwing.
 */
package com.calvovex.batterysave.international;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 定制化省电操作类(所有操作在这个类中)
 * 逻辑: 先根据状态判断是否需要操作，然后再操作
 */
public class CustomSaveOperate extends Activity {

	/**
	 * 操作wifi
	 *
	 * @param: status true为开启,false为关闭
	 */
	public static boolean operateWifi(WifiManager wifiManager, boolean status) {
		// False comes back both when the state is unknown and when any call throws; otherwise it
		// is the result of openWifi or closeWifi.
		boolean result = false;
		try {
			// 判断状态不为未知
			if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_UNKNOWN) {
				if (status) {
					result = openWifi(wifiManager);
				} else {
					result = closeWifi(wifiManager);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private static boolean openWifi(WifiManager wifiManager) {
		boolean result = true;
		// 如果关闭才去打开
		if (!wifiManager.isWifiEnabled()) {
			// Returns true when WiFi is already on, as closeWifi does when it is already off.
			result = wifiManager.setWifiEnabled(true);
		}
		return result;

	}

	private static boolean closeWifi(WifiManager wifiManager) {
		boolean result = false;
		// 已经关闭则直接返回成功
		if (!wifiManager.isWifiEnabled()) {
			result = true;
		} else {
			// Only reached while Wi-Fi is enabled; the result is whether the disable request was
			// accepted.
			result = wifiManager.setWifiEnabled(false);
		}
		return result;
	}

	//判断wifi状态是开启还是关闭
	public static boolean getWifiState(WifiManager wifiManager) {
		boolean result = false;
		// 判断状态不为未知
		if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_UNKNOWN) {
			// ENABLING counts as on, so a radio still starting up reads as true; DISABLING,
			// DISABLED and UNKNOWN all give false.
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING
					|| wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 操作Bluetooth
	 */
	public static boolean operateBluetooth(Context context, boolean isOpen) {
		boolean result = true;
		// 手机不支持蓝牙?
		if (isBluetoothEnable(context) == -1) {
			result = false;
		} else {
			// Each comparison re-reads the setting. Opening acts only when the state is 0 and
			// closing only when it is 1, so a request for the current state leaves result true.
			if (isOpen && isBluetoothEnable(context) == 0) {
				// Build.VERSION.SDK is the API level as a string; from ECLAIR on, the adapter's
				// enable or disable is called by reflection, below it the settings widget toggle
				// is used.
				if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
					result = enable(context);
				} else {
					result = toggleBluetooth(context);
				}
			} else if (!isOpen && isBluetoothEnable(context) == 1) {
				if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
					result = disable(context);
				} else {
					result = toggleBluetooth(context);
				}
			}
		}

		return result;
	}

	private static boolean enable(Context context) {
		boolean result = true;
		Object device = null;
		Method enableMethod = null;

		try {
			// If getSystemService returns null, getClass throws and lands in the catch, as does a
			// service object with no public enable method.
			device = context
					.getSystemService("bluetooth");
			Class deviceClass = device.getClass();
			enableMethod = deviceClass.getMethod("enable");
			enableMethod.setAccessible(true);
		} catch (Exception serviceException) {
			try {
				// Fallback: load BluetoothAdapter, call its static getDefaultAdapter, which yields
				// null on devices without Bluetooth, and take its enable method. A
				// ClassNotFoundException prints its own trace; the other failures print the first
				// exception instead.
				Class adapterClass = ClassLoader.getSystemClassLoader()
						.loadClass("android.bluetooth.BluetoothAdapter");
				Method getDefaultAdapter = adapterClass.getMethod("getDefaultAdapter");
				device = getDefaultAdapter.invoke(null);
				enableMethod = adapterClass.getMethod("enable");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				serviceException.printStackTrace();
			} catch (NoSuchMethodException e) {
				serviceException.printStackTrace();
			} catch (IllegalArgumentException e) {
				serviceException.printStackTrace();
			} catch (IllegalAccessException e) {
				serviceException.printStackTrace();
			} catch (InvocationTargetException e) {
				serviceException.printStackTrace();
			}
		}
		// If either lookup left device or method null the result is false; otherwise success means
		// only that invoke did not throw.
		if ((device != null) && (enableMethod != null)) {
			try {
				enableMethod.invoke(device);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				result = false;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				result = false;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * 关闭蓝牙
	 *
	 * @param context
	 *            ,上下文
	 */
	private static boolean disable(Context context) {
		// Mirrors enable with the disable method: same lookup through the service, same
		// BluetoothAdapter fallback, and false when either lookup leaves nothing to invoke.
		boolean result = true;
		Object device = null;
		Method disableMethod = null;

		try {
			device = context
					.getSystemService("bluetooth");
			Class deviceClass = device.getClass();
			disableMethod = deviceClass.getMethod("disable");
			disableMethod.setAccessible(true);
		} catch (Exception serviceException) {
			try {
				Class adapterClass = ClassLoader.getSystemClassLoader()
						.loadClass("android.bluetooth.BluetoothAdapter");
				Method getDefaultAdapter = adapterClass.getMethod("getDefaultAdapter");
				device = getDefaultAdapter.invoke(null);
				disableMethod = adapterClass.getMethod("disable");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				serviceException.printStackTrace();
			} catch (NoSuchMethodException e) {
				serviceException.printStackTrace();
			} catch (IllegalArgumentException e) {
				serviceException.printStackTrace();
			} catch (IllegalAccessException e) {
				serviceException.printStackTrace();
			} catch (InvocationTargetException e) {
				serviceException.printStackTrace();
			}
		}
		if ((device != null) && (disableMethod != null)) {
			try {
				disableMethod.invoke(device);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				result = false;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				result = false;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * 通过设置小部件广播切换蓝牙
	 *
	 * @param context
	 *            ,上下文
	 */
	private static boolean toggleBluetooth(Context context) {
		Intent intent = null;

		boolean result = false;
		try {
			// Broadcasts to the settings app's widget provider with a custom data URI; this
			// toggles rather than sets, so callers must check the current state first, as
			// operateBluetooth does.
			intent = new Intent();
			intent.setClassName("com.android.settings",
					"com.android.settings.widget.SettingsAppWidgetProvider");
			intent.addCategory("android.intent.category.ALTERNATIVE");
			intent.setData(Uri.parse("custom:4"));
			// Request code 0 and flags 0; result turns true once send returns, which does not
			// confirm that the toggle happened.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			pendingIntent.send();

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 判断蓝牙是否打开
	 *
	 * @return: -1为不支持,0为关闭,1为打开
	 */
	public static int isBluetoothEnable(Context context) {
		// Reads the "bluetooth_on" secure setting: a null value reads as off, any value containing
		// "1" as on, and an exception as unsupported (-1).
		int result = 0;

		try {
			String bluetoothOn = Settings.Secure
					.getString(context.getContentResolver(),
							"bluetooth_on");
			if (bluetoothOn != null && bluetoothOn.contains("1")) {
				result = 1;
			} else {
				result = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return result;
	}

	/**
	 * 判断蓝牙是否打开,是冗余判断，在dimmingactivity判断到后再判断一次
	 * 读取失败时返回true
	 *
	 * @return
	 */
	public static boolean isBluetooth(Context context) {
		// Unlike isBluetoothEnable, a failed read keeps the default true, so errors count as
		// Bluetooth on.
		boolean result = true;
		try {
			String bluetoothOn = Settings.Secure
					.getString(context.getContentResolver(),
							"bluetooth_on");
			if (bluetoothOn != null && bluetoothOn.contains("1")) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 设置GPS
	 */
	public static boolean operateGPS(Context context, boolean gps) {
		boolean result = true;
		try {//true为开，false为关
			// Toggles only on a mismatch: asking for on while GPS is off, or off while it is on.
			// Matching states skip the broadcast and return true.
			if (gps && !isGPSEnable(context)) {
				toggleGPS(context);
			} else if (!gps && isGPSEnable(context)) {
				toggleGPS(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/*
	 * 通过设置小部件广播切换GPS
	 */
	private static void toggleGPS(Context context) throws Exception {
		// Same settings widget broadcast as toggleBluetooth with a different data URI; exceptions
		// propagate to operateGPS, which turns them into false.
		Intent gpsIntent = new Intent();
		gpsIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		gpsIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		gpsIntent.setData(Uri.parse("custom:3"));
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				gpsIntent, 0);
		pendingIntent.send();
	}

	/**
	 * 判断GPS是否开启
	 *
	 * @param context
	 * @return true 表示开启
	 */
	public static boolean isGPSEnable(Context context) {
		String str_GPS_STATUS = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// GPS counts as enabled when the allowed providers string contains the gps provider name;
		// a null setting reads as off.
		return str_GPS_STATUS != null ? str_GPS_STATUS
				.contains(LocationManager.GPS_PROVIDER) : false;
	}

	/**
	 * 同步服务设置
	 *
	 */
	public static boolean operateSyn(Context context, boolean enable) {
		boolean result = true;
		// 不支持?
		if (isSynEnable(context) == -1) {
			result = false;
		} else {
			if (enable && isSynEnable(context) == 0) {
				result = setMasterSyncAutomatically(enable);
			} else if (!enable && isSynEnable(context) == 1) {
				result = setMasterSyncAutomatically(enable);
			}
		}

		return result;
	}

	/*
	 * 反射setMasterSyncAutomatically，设置自动同步服务
	 *
	 * @param enabled
	 * @return true:成功,false:失败
	 */
	private static boolean setMasterSyncAutomatically(boolean enabled) {
		boolean result = true;
		try {
			// setMasterSyncAutomatically is static, so invoke takes a null receiver; any lookup or
			// invocation failure returns false.
			Method method = ContentResolver.class.getMethod(
					"setMasterSyncAutomatically", new Class[] { Boolean.TYPE });
			method.invoke(null, new Object[] { Boolean.valueOf(enabled) });
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 判断同步服务是否打开
	 *
	 * @return: 1:打开；0:关闭；-1:不支持
	 */
	public static int isSynEnable(Context context) {
		int result = -1;

		try {
			Method method = ContentResolver.class
					.getMethod("getMasterSyncAutomatically");
			// The method is static, so the ContentResolver.class receiver is ignored; a failed
			// call, a failed cast or a null result all end in -1.
			Boolean bool = (Boolean) method.invoke(ContentResolver.class);
			if (bool.booleanValue()) {
				result = 1;
			} else {
				result = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}

		return result;
	}
	

	/**
	 * 判断同步服务是否打开，冗余判断,在dimmingactivity中判断后再判断一次
	 *
	 * @return: true:打开；false:关闭
	 */
	public static boolean isSyn(Context context) {
		boolean result = false;
		try {
			Method method = ContentResolver.class
					.getMethod("getMasterSyncAutomatically");
			// Any failure leaves false, the opposite fallback from isBluetooth.
			result = (Boolean) method.invoke(ContentResolver.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isSilent(Context context){
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Only RINGER_MODE_SILENT counts; vibrate mode returns false.
		if ( am.getRingerMode() == AudioManager.RINGER_MODE_SILENT ){
			return true;
		} else {
			return false;
		}
	}

	public static boolean isVibrate(Context context){
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		/*
		 * 检测来电震动设置，System API。
		 */
		System.out.println(am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));
		// True only when ringer vibration is set to ON; other settings such as only-when-silent
		// return false.
		if (am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON){
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 设置铃声模式和震动
	 *输入由外部决定
	 * @return true表示设置成功,false为设置失败
	 */
	public static boolean operateRingerMode(AudioManager am, boolean mute, boolean vibrate) {
		boolean result = false;
		try {
			// mute false puts the ringer into vibrate or silent depending on vibrate; mute true
			// restores normal ringing and sets ringer vibration to match.
			if (!mute) {
				if (vibrate){
					am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				} else {
					am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				}
			} else {
				am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, vibrate? AudioManager.VIBRATE_SETTING_ON:AudioManager.VIBRATE_SETTING_OFF);
			}
			// Notification and ringer vibration are then both set from vibrate, whichever branch
			// ran above.
			if (vibrate) {
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
			} else {
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
			}
			// Reached only if every call above succeeded.
			result = true;
		} catch (Exception e) {
			// 设置铃声模式失败时仍设置震动
			if (vibrate) {
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
			} else {
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
			}
			// On failure the vibrate settings are applied again and result stays false; an
			// exception thrown inside this block propagates to the caller.
			e.printStackTrace();
		}

		return result;
	}

	 /**
     * 设置窗口亮度 ,成功返回true,失败返回false
     * @param progress
     * 窗口亮度值
     */
    public static boolean operateBrightness(Context context, float progress) {
    	boolean result = false;
		try {
			// The cast expects an Activity; any other Context throws ClassCastException, which is
			// caught and gives false. Only this window's brightness changes, once the modified
			// attributes are set back.
			WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
			lp.screenBrightness = progress;
			((Activity)context).getWindow().setAttributes(lp);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return result;
	}

	/**
	 * 获取系统亮度
	 */
    public static int getBrightState(Context context) {
	    	int result;
			try {
				// Automatic mode short-circuits to -1; if the mode setting is missing, the
				// exception is logged and the stored level is read instead.
				if (Settings.System.getInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
					return -1;// 重要:假如自动调节，返回-1
				}
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
	    	// Falls back to 255, the top of the system brightness range, when the setting is
	    	// absent.
	    	result = Settings.System.getInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,255);
	    	return result;
    }

    /**
	 * 判断飞行模式是否开启
	 */
	public static boolean isFlyModen(Context context){
		// A missing setting defaults to 0 and reads as off; only exactly 1 means on.
		int modeIdx = Settings.System.getInt(context.getContentResolver(),Settings.System.AIRPLANE_MODE_ON, 0);
		return (modeIdx == 1);
	}

	/**
	 * 设置飞行模式
	 */
	public static void setAirplaneMode(Context context, boolean isAirplaneMode) {
		// Writes the setting first, then broadcasts AIRPLANE_MODE_CHANGED with a "state" extra
		// carrying the new value.
		Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, isAirplaneMode ? 1 : 0);
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", isAirplaneMode);
		context.sendBroadcast(intent);
	}

	
	/**
	 * 屏幕亮度
	 * @param BackLightValue -1  自动
	 */
	public static void setScreenLight(Activity activity, final int BackLightValue) {
		// -1 only switches the system to automatic brightness and leaves the stored level and this
		// window untouched.
		if (BackLightValue == -1) {
			Settings.System.putInt(activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		   
		} else {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			// Stores the level in the system setting and applies it to this window; for example
			// 128 gives 128/255, about 0.50, since window brightness runs from 0 to 1.
			Settings.System.putInt(activity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS , BackLightValue);
	        lp.screenBrightness = ((float)BackLightValue) / 255;
	        activity.getWindow().setAttributes(lp);
	        // Switched to manual after the level is written, so manual mode starts from the new
	        // value.
	        Settings.System.putInt(activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
	}
}
