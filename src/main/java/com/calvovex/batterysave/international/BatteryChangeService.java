/*
 * Runs as a long-lived service that listens for battery, power and app-internal broadcasts. It
 * keeps the home screen widgets and an ongoing notification in step with the battery percentage
 * and charging state, and it switches saving mode on and off. Shared state lives mostly in the
 * "batterysave" preferences: "issaving" is the saving switch, "charge_status" marks a charging
 * session already handled, "start_charging_time" times charging, and "ps"/"pbs" hold the device
 * settings captured before saving began. The nested DoSaveService applies or restores device
 * settings on its own worker thread, using the static receiverContext that the broadcast receiver
 * sets.
 */
package com.calvovex.batterysave.international;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.List;

/**
 * 电池状态改变服务
 * 
 * 
 */
public class BatteryChangeService extends Service {

	/**
	 * Static and starting at 0, so it keeps the last percentage across service instances in the
	 * process and is a valid BATTERY_VALUE_ICON index before any broadcast arrives.
	 */
	private static int lastValue = 0;
	private NotiManager notiManager;
	/**
	 * Makes the night clock open at most once per charging stretch; it is cleared whenever a
	 * status other than charging or full is seen.
	 */
	private boolean isNightClockShowed = false;
	private SharedPreferences pre;
	private boolean startBattery = false;
	/**
	 * Assigned only inside the receiver's onReceive; DoSaveService uses it for the bluetooth, GPS,
	 * sync and brightness calls.
	 */
	private static Context receiverContext;
	/**
	 * The last status passed to showNotiBatteryStatusChanged, replayed when the notification is
	 * shown again on request.
	 */
	private int batteryStatus;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Refreshes the widgets on each start request with the current lastValue.
		updateView();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		pre = getSharedPreferences("batterysave", Activity.MODE_PRIVATE);
		startForeground(0, null);
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_BATTERY_CHANGED);
		f.addAction("cn.menue.international.startsave");
		f.addAction("cn.menue.international.updateview");
		f.addAction("cn.menue.international.shownotification");
		f.addAction("cn.menue.international.cancelnotification");
		f.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
		f.addAction("android.intent.action.ACTION_POWER_CONNECTED");
		// The receiver stays registered for the service's whole life and is removed in onDestroy.
		registerReceiver(mBroadcast, f);
		// The notification is only built when "sv" is on (default true), which is why later code
		// checks notiManager for null.
		if (pre.getBoolean("sv", true)) {
			notiManager = new NotiManager(
					BatteryChangeService.this,
					pre.getBoolean("issaving", false) ? getResources()
							.getString(R.string.alreadysave) : getResources()
							.getString(R.string.unsave), "",
					Constant.BATTERY_VALUE_ICON[lastValue]);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcast);
	}

	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			receiverContext = context;
			String action = intent.getAction();
			// Unplugging ends the charging session, so the next charge can trigger the popup
			// again.
			if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
				startBattery = false;
				// 设置已经充完电的状态
				pre.edit().putBoolean("charge_status", false).commit();
			} else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
				// Only a toast here; the charging state itself is handled in the battery-changed
				// branch.
				Toast.makeText(context, R.string.charging_, Toast.LENGTH_LONG)
						.show();
			} else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// status
				if (intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_FULL) {
					startBattery = false;
					// 设置已经充完电的状态
					pre.edit().putBoolean("charge_status", false).commit();
				}
				// Charge Actions
				int level = intent.getIntExtra("level", 0);// 当前电量
				int scale = intent.getIntExtra("scale", 100);// 总电量
				// Clamped to 0..100 below so it is always a valid BATTERY_VALUE_ICON index: for
				// example, level 150 of scale 100 becomes 100.
				int percent = level * 100 / scale;
				if (percent > 100) {
					percent = 100;
				}
				if (percent < 0) {
					percent = 0;
				}
				// isChanged stores the new percentage first, so updateView shows the new value on
				// the widgets.
				if (isChanged(percent)) {
					updateView();
					if (notiManager != null) {
						notiManager
								.setIconId(Constant.BATTERY_VALUE_ICON[percent]);
					}
				}
				// Reloaded from preferences so that a session marked by an earlier service
				// instance still counts.
				startBattery = pre.getBoolean("charge_status", false);
				// The charge popup is considered only when this app is not in front, no charging
				// session is marked yet, and the status is charging.
				if (!getTopActivity(
						context).contains(
						getPackageName())
						&& !startBattery
						&& intent
								.getIntExtra(
										"status",
										BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_CHARGING) {
					if (PreferenceManager.getDefaultSharedPreferences(context)
							.getBoolean("pop_charge", false)) {
						context.startActivity(new Intent(context,
								BatterySaveActivityRebuild.class)
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
					// 设置已经开始充电的状态
					pre.edit().putBoolean("charge_status", true).commit();
					// The session is marked even when the popup preference is off, so this branch
					// runs once per charging session whichever way pop_charge is set.
					startBattery = true;
				}
				// Runs on every battery broadcast so the notification's time text stays current.
				showNotiBatteryStatusChanged(intent.getIntExtra("status",
						BatteryManager.BATTERY_STATUS_UNKNOWN));
				// Above the threshold (default 20) the auto-saved flag "ias" is cleared. At or
				// below it (20 with the default counts), automatic saving starts once, unless "as"
				// disables it, it has already run, or the guide is active.
				if (percent > pre.getInt("auto_save_value", 20)) {
					if (pre.getBoolean("ias", false)) {
						SharedPreferences.Editor edit = pre.edit();
						edit.putBoolean("ias", false);
						edit.commit();
					}
				} else if (pre.getBoolean("as", true)
						&& !pre.getBoolean("ias", false)
						&& !((BatterySaveApplication) getApplication()).isGuide) {
					SharedPreferences.Editor edit = pre.edit();
					edit.putBoolean("ias", true);
					edit.putBoolean("issaving", true);
					edit.commit();
					// DoSaveService reads "issaving", so the flag is committed before the service
					// is started.
					context.startService(new Intent(
							DoSaveService.ACTION_SYNC_STATUS, null, context,
							DoSaveService.class));
					if (notiManager != null) {
						notiManager
								.setSaveModel(getResources().getString(R.string.auto_save_on));
					}
					updateView();
				}
				// Shown after all the updates above so that a single redraw carries them.
				if (notiManager != null && pre.getBoolean("sv", true))
					notiManager.showNoti();
			} else if ("cn.menue.international.startsave".equals(action)) {
				SharedPreferences.Editor edit = pre.edit();
				// Toggles saving; this is the broadcast that the widget buttons send.
				edit.putBoolean("issaving", !pre.getBoolean("issaving", false));
				edit.commit();
				// 同步省电状态
				context.startService(new Intent(
						DoSaveService.ACTION_SYNC_STATUS, null, context,
						DoSaveService.class));
				Toast.makeText(
						context,
						pre.getBoolean("issaving", false) ? getResources()
								.getString(R.string.alreadysave)
								: getResources().getString(R.string.unsave),
						Toast.LENGTH_LONG).show();
				updateView();
				if (notiManager != null) {
					notiManager
							.setSaveModel(pre.getBoolean("issaving", false) ? getResources()
									.getString(R.string.alreadysave)
									: getResources().getString(R.string.unsave));
					if (pre.getBoolean("sv", true))
						notiManager.showNoti();
				}
			} else if ("cn.menue.international.updateview".equals(action)) {
				updateView();
				if (notiManager != null) {
					notiManager
							.setSaveModel(pre.getBoolean("issaving", false) ? getResources()
									.getString(R.string.alreadysave)
									: getResources().getString(R.string.unsave));
					if (pre.getBoolean("sv", true))
						notiManager.showNoti();
				}
			} else if ("cn.menue.international.shownotification"
					.equals(action)) {
				// Rebuilds the notification if it was never created, then redraws it with the last
				// known battery status.
				if (pre.getBoolean("sv", true)) {
					if (notiManager == null)
						notiManager = new NotiManager(
								BatteryChangeService.this,
								pre.getBoolean("issaving", false) ? getResources()
										.getString(R.string.alreadysave)
										: getResources().getString(
												R.string.unsave), "",
								Constant.BATTERY_VALUE_ICON[lastValue]);
					showNotiBatteryStatusChanged(batteryStatus);
					notiManager.showNoti();
				}
			} else if ("cn.menue.international.cancelnotification"
					.equals(action)) {
				if (notiManager != null)
					notiManager.cancelNoti();
			}
		}
	};

	/**
	 * Sets the notification's time text for the given status, manages the charging start time and
	 * the night clock, and records the status.
	 */
	private void showNotiBatteryStatusChanged(int status) {
		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			// Only the first charging report of a session stamps the start time, so later reports
			// measure elapsed time from it.
			if (pre.getLong("start_charging_time", 0) == 0) {
				SharedPreferences.Editor ed = pre.edit();
				ed.putLong("start_charging_time", System.currentTimeMillis());
				ed.commit();
			}
			if (notiManager != null) {
				notiManager.setTime(getResources().getString(
						R.string.already_charging_time)
						+ getChargingTime());
			}
			// Opens the night clock once per charging stretch when "nc_auto_start" is on (default
			// true).
			if (!isNightClockShowed && pre.getBoolean("nc_auto_start", true)) {
				isNightClockShowed = true;
				Intent i = new Intent(BatteryChangeService.this,
						NightClockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			if (pre.getLong("start_charging_time", 0) != 0) {
				SharedPreferences.Editor ed = pre.edit();
				ed.putLong("start_charging_time", 0);
				ed.commit();
			}
			if (notiManager != null) {
				notiManager.setTime(getResources().getString(
						R.string.msg_charging_over));
			}
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			System.out.println("reset status");
			startBattery = false;
			pre.edit().putBoolean("charge_status", false).commit();
			// falls through: unplugged is not charging, so the standby time shows as below
		default:
			// Any status other than charging or full resets the night clock flag and clears the
			// charging start time.
			isNightClockShowed = false;
			if (pre.getLong("start_charging_time", 0) != 0) {
				SharedPreferences.Editor ed = pre.edit();
				ed.putLong("start_charging_time", 0);
				ed.commit();
			}
			if (notiManager != null) {
				notiManager.setTime(getResources().getString(R.string.standby_time)
						+ Util.getLeftTimeInLanguage(pre.getFloat("bhv", 1f),
								lastValue, 210f));
			}
			break;
		}
		// Stored last so that the shownotification action can replay it.
		this.batteryStatus = status;
	}

	/**
	 * get charging time after charging started
	 */
	private String getChargingTime() {
		// Elapsed milliseconds since the stored start: for example, 5,400,000 ms gives 5400 s and
		// 90 min, which becomes 1 hour and 30 minutes. Under 60 minutes the hour stays 0.
		long time = System.currentTimeMillis()
				- pre.getLong("start_charging_time", 0);

		long seconds = time / 1000;
		long min = seconds / 60;
		long hour = 0;
		if (min >= 60) {
			hour = min / 60;
			min = min % 60;
		}

		return Util.formatTime(String.valueOf(hour), String.valueOf(min));
	}

	/**
	 * Redraws both widget kinds from lastValue and "issaving"; each kind is updated only if at
	 * least one instance of it exists.
	 */
	private void updateView() {
		AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(this);
		int[] appIds = mAppWidgetManager
				.getAppWidgetIds(new ComponentName(this,
						BatterySavewidget1.class));
		SharedPreferences pre = this.getSharedPreferences("batterysave",
				Context.MODE_PRIVATE);
		if (appIds.length != 0) {
			RemoteViews remoteView = new RemoteViews(getPackageName(),
					R.layout.widget1);
			remoteView.setTextViewText(R.id.btn_widget1_tv, lastValue + "%");
			remoteView
					.setImageViewResource(R.id.btn_widget1,
							pre.getBoolean("issaving", false) ? R.drawable.btn_widget_on
									: R.drawable.btn_widget_off);
			// Tapping the widget button sends the startsave broadcast, which the service's
			// receiver turns into a saving toggle.
			PendingIntent startSave = PendingIntent.getBroadcast(this, 0,
					new Intent("cn.menue.international.startsave"), 0);
			remoteView.setOnClickPendingIntent(R.id.btn_widget1, startSave);
			mAppWidgetManager.updateAppWidget(new ComponentName(this,
					BatterySavewidget1.class),
					remoteView);
		}

		appIds = mAppWidgetManager
				.getAppWidgetIds(new ComponentName(this, BatterySavewidget2.class));
		if (appIds.length != 0) {
			RemoteViews remoteView = new RemoteViews(getPackageName(),
					R.layout.widget2);
			remoteView.setTextViewText(R.id.btn_widget_tv, lastValue + "%");
			remoteView
					.setImageViewResource(R.id.btn_widget,
							pre.getBoolean("issaving", false) ? R.drawable.btn_widget_on
									: R.drawable.btn_widget_off);
			PendingIntent startSave = PendingIntent.getBroadcast(this, 0,
					new Intent("cn.menue.international.startsave"), 0);
			remoteView.setOnClickPendingIntent(R.id.btn_widget, startSave);
			remoteView.setOnClickPendingIntent(R.id.flower, startSave);
			// Chooses the flower picture by quarter: for example, 60 falls in 51..75 and shows
			// flower2, while 25 or below shows flower4.
			if (lastValue <= 100 && lastValue > 75) {
				remoteView.setImageViewResource(R.id.flower, R.drawable.flower1);
			} else if (lastValue <= 75 && lastValue > 50) {
				remoteView.setImageViewResource(R.id.flower, R.drawable.flower2);
			} else if (lastValue <= 50 && lastValue > 25) {
				remoteView.setImageViewResource(R.id.flower, R.drawable.flower3);
			} else if (lastValue <= 25) {
				remoteView.setImageViewResource(R.id.flower, R.drawable.flower4);
			}
			mAppWidgetManager.updateAppWidget(new ComponentName(this,
					BatterySavewidget2.class),
					remoteView);
		}
	}

	/**
	 * Reports whether the percentage differs from lastValue and, if so, stores it there without
	 * touching preferences.
	 */
	private boolean isChanged(int newValue) {
		boolean isChanged = false;
		if (newValue == lastValue) {
			isChanged = false;
		} else {
			isChanged = true;
			lastValue = newValue;
		}
		return isChanged;
	}

	/**
	 * Applies saving settings or restores the captured ones on an IntentService worker thread;
	 * each request reads "issaving" to decide which.
	 */
	public static class DoSaveService extends IntentService {

		public final static String ACTION_SYNC_STATUS = "android.intent.action.SYNC";

		public DoSaveService() {
			super("updateview");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			try {
				SharedPreferences pre = getSharedPreferences("batterysave",
						Context.MODE_PRIVATE);
				WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
				AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				boolean base_new_wifi_state;
				boolean base_new_bluetooth_state;
				boolean base_new_gps_state;
				boolean base_new_voice_state = false;
				boolean base_new_vibration_state = false;
				boolean base_new_sync_state;
				int level;
				// Saving on: capture the current device states, store them, then load the user's
				// saving targets from preferences.
				if (pre.getBoolean("issaving", false)) {
					// base state
					base_new_wifi_state = manager.isWifiEnabled();
					base_new_bluetooth_state = Settings.Secure.getString(
							getContentResolver(),
							Settings.Secure.BLUETOOTH_ON)
							.contains("1");
					base_new_gps_state = Settings.Secure.getString(
							getContentResolver(),
							Settings.Secure.LOCATION_PROVIDERS_ALLOWED).contains(
							"gps");
					if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) { // 普通模式
						base_new_voice_state = true;
						if (mAudioManager.getVibrateSetting(
								AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON)
							base_new_vibration_state = true;
					} else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {// 静音
						base_new_voice_state = false;
						base_new_vibration_state = false;
					} else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {// 震动
						base_new_voice_state = false;
						base_new_vibration_state = true;
					} else {// 优先模式(默认为开启声音和震动)
						base_new_voice_state = true;
						base_new_vibration_state = true;
					}
					// A return value of 1 from isSynEnable counts as sync on.
					base_new_sync_state = CustomSaveOperate
							.isSynEnable(receiverContext) == 1;
					int base_new_brightness;
					// Automatic brightness is captured as -1, the same marker later used to
					// restore automatic mode.
					if (Settings.System.getInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
						base_new_brightness = -1;
					else
						base_new_brightness = Settings.System.getInt(
								getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS, 180);
					// 1. remember the current states
					savePreState(
							pre,
							new boolean[] { base_new_wifi_state,
									base_new_bluetooth_state,
									base_new_gps_state, base_new_voice_state,
									base_new_vibration_state,
									base_new_sync_state }, base_new_brightness);
					// 2. load the saving states
					base_new_wifi_state = pre.getBoolean("wifi", false);
					base_new_bluetooth_state = pre.getBoolean("bluetooth",
							false);
					base_new_gps_state = pre.getBoolean("gps", false);
					base_new_voice_state = pre.getBoolean("voice", false);
					base_new_vibration_state = pre
							.getBoolean("vibration", false);
					base_new_sync_state = pre.getBoolean("autoupdate", false);
					// 3. brightness
					level = pre.getBoolean("al", false) ? -1 : pre.getInt("lv",
							90);
				} else {
					// Saving off: restore from the captured bit string, whose order matches
					// savePreState. The defaults give every feature off and brightness 180.
					String str = pre.getString("ps", "000000");
					base_new_wifi_state = getPreState(str, 0);// Wifi
					base_new_bluetooth_state = getPreState(str, 1);// 蓝牙
					base_new_gps_state = getPreState(str, 2);// gps
					base_new_voice_state = getPreState(str, 3);// voice
					base_new_vibration_state = getPreState(str, 4);// vibration
					base_new_sync_state = getPreState(str, 5);// syn
					level = pre.getInt("pbs", 180);// brightness
				}
				CustomSaveOperate.operateWifi(manager, base_new_wifi_state);
				CustomSaveOperate.operateBluetooth(receiverContext,
						base_new_bluetooth_state);
				CustomSaveOperate.operateGPS(receiverContext, base_new_gps_state);
				CustomSaveOperate.operateSyn(receiverContext,
						base_new_sync_state);
				CustomSaveOperate.operateRingerMode(mAudioManager,
						base_new_voice_state, base_new_vibration_state);
				// A level of -1 selects automatic brightness; any other level switches to manual
				// mode and writes that level.
				if (level == -1) {
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				} else {
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS, level);
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS, level);
					Intent i = new Intent(receiverContext,
							DoBrightnessActivity.class);
					Bundle bundle = new Bundle();
					// The activity receives the level as a fraction of 255: for example, 90
					// becomes about 0.353.
					bundle.putFloat(Settings.System.SCREEN_BRIGHTNESS,
							((float) level) / 255);
					i.putExtras(bundle);
					PendingIntent pi = PendingIntent.getActivity(
							receiverContext, 0, i, 0);
					pi.send();
				}
			} catch (SettingNotFoundException e) {
				e.printStackTrace();
			} catch (CanceledException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		/**
		 * 输入的boolean长度和字符串前面要一样
		 */
		private void savePreState(SharedPreferences sp, boolean[] result,
				int baseBrightness) {
			// Writes one character per flag: for example, wifi on and the rest off gives "100000".
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < result.length; i++) {
				builder.append(result[i] ? 1 : 0);
			}

			SharedPreferences.Editor ed = sp.edit();
			ed.putString("ps", builder.toString());
			ed.putInt("pbs", baseBrightness);
			ed.commit();
		}

		private boolean getPreState(String str, int position) {
			// Reads the single character at position; only "1" counts as on.
			return str.substring(position, position + 1).equals("1");
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}
	}

	/**
	 * 获取当前活动的app
	 */
	private String getTopActivity(Context context) {
		// Returns the component string of the top activity of the most recent task, used to skip
		// the charge popup while this app is in front. A null task list yields a fixed string
		// instead.
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

		return (runningTaskInfos != null) ? runningTaskInfos.get(0).topActivity
				.toString() : "123445560943900";
	}
}
