/*
 * Runs BatteryChangeService in Robolectric and checks what each battery, notification, widget and
 * boot broadcast does. The checks cover its notification, the "batterysave" preferences, system
 * settings, and the activities and services it starts. setUp puts brightness at 200 and another
 * app on top. DoSaveService and DoBrightnessActivity are run by hand from the intents the service
 * leaves, so the whole save chain is checked in order.
 */
package com.calvovex.batterysave.international;

import static com.calvovex.batterysave.international.Broadcasts.battery;
import static com.calvovex.batterysave.international.Broadcasts.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	private Application app;
	private ContentResolver resolver;
	private SharedPreferences pre;
	private NotificationManager nm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		pre = app.getSharedPreferences("batterysave", Context.MODE_PRIVATE);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Settings.Secure.putString(resolver, Settings.Secure.BLUETOOTH_ON, "0");
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
		// With another package in front, charging may open the app's screens.
		topActivity("com.other.app");
	}

	/** A phone always has a task on top; Robolectric has none unless told. */
	private void topActivity(String packageName) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(packageName, packageName + ".Main");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(top));
	}

	private BatteryChangeService startService() {
		// create, then one startCommand with flags 0 and startId 1, as a first start.
		return Robolectric.buildService(BatteryChangeService.class).create().startCommand(0, 1).get();
	}

	private String notiText(int id) {
		// The app's notification is always read under id 1; the id parameter names the view inside
		// it.
		Notification n = shadowOf(nm).getNotification(1);
		// apply inflates the RemoteViews into real views so their text can be read.
		View view = n.contentView.apply(app, new FrameLayout(app));
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void batteryUpdatesNotificationAndAutoSavesAtThreshold() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is on so the save has something to turn off.
		wifi.setWifiEnabled(true);
		// "lv" 40 is the brightness the save applies.
		pre.edit().putInt("lv", 40).commit();
		startService();
		// NOT_CHARGING at 80% updates the notification but stays above the auto-save line.
		battery(80, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
		assertEquals(R.drawable.b80, shadowOf(nm).getNotification(1).icon);
		assertEquals(app.getString(R.string.unsave), notiText(R.id.tv_save_model));
		assertTrue(notiText(R.id.tv_time).startsWith(app.getString(R.string.standby_time)));
		assertFalse(pre.getBoolean("issaving", false));

		// 15% crosses the default threshold: the service sets issaving and ias and starts
		// DoSaveService.
		battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals(R.drawable.b15, shadowOf(nm).getNotification(1).icon);
		assertEquals(app.getString(R.string.auto_save_on), notiText(R.id.tv_save_model));
		assertTrue(pre.getBoolean("issaving", false));
		assertTrue(pre.getBoolean("ias", false));

		Intent save = shadowOf(app).getNextStartedService();
		assertEquals(BatteryChangeService.DoSaveService.ACTION_SYNC_STATUS, save.getAction());
		// onHandleIntent runs here on the test thread, so the save is done before the checks.
		Robolectric.buildService(BatteryChangeService.DoSaveService.class, save).create().get()
				.onHandleIntent(save);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(40, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
		// what was there before: wifi, gps and sound on; brightness 200
		assertEquals("101100", pre.getString("ps", ""));
		// pbs keeps the 200 from setUp for a later restore.
		assertEquals(200, pre.getInt("pbs", 0));

		Intent brightness = nextActivity();
		DoBrightnessActivity window = Robolectric.buildActivity(DoBrightnessActivity.class, brightness)
				.create().get();
		// The saved level 40 on 0 to 255 becomes window brightness 40 / 255, about 0.157.
		assertEquals(40 / 255f, window.getWindow().getAttributes().screenBrightness, 0.0001);
		assertTrue(window.isFinishing());
	}

	@Test
	public void aboveTheStoredThresholdAutoSaveIsRearmed() {
		// ias is already set and the threshold is 30. At 35 the service clears ias, and at 30, the
		// threshold itself, saving starts, so the comparison includes it.
		pre.edit().putInt("auto_save_value", 30).putBoolean("ias", true).commit();
		startService();
		battery(35, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertFalse(pre.getBoolean("ias", true));
		assertFalse(pre.getBoolean("issaving", false));
		battery(30, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertTrue(pre.getBoolean("issaving", false));
	}

	@Test
	public void autoSaveOffLeavesSavingAlone() {
		// "as" false turns auto saving off even at 5%.
		pre.edit().putBoolean("as", false).commit();
		startService();
		battery(5, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertFalse(pre.getBoolean("issaving", false));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void chargingPopsUpTheMainScreenAndStartsTheNightClock() {
		// pop_charge sits in the default preferences, not in "batterysave".
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pop_charge", true).commit();
		startService();
		battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
		// the newest first
		assertEquals(NightClockActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals(BatterySaveActivityRebuild.class.getName(), nextActivity().getComponent().getClassName());
		// The notification switches to charging time, zero right after plugging in.
		assertEquals("Charging for 0 hours 0 minutes", notiText(R.id.tv_time));

		// unplugged, as a phone reports it; then a second charge
		battery(59, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// 59% with DISCHARGING is the unplug; the notification goes back to standby time and
		// start_charging_time to 0.
		assertEquals("Standby time: 206 hours 30 minutes", notiText(R.id.tv_time));
		assertEquals(0, pre.getLong("start_charging_time", -1));
		battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
		// A second charge opens the night clock again.
		assertEquals(NightClockActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void chargingWithTheAppInFrontOrAutoStartOffOpensNothing() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pop_charge", true).commit();
		pre.edit().putBoolean("nc_auto_start", false).commit();
		// Both blockers at once: the app's own package on top and nc_auto_start off.
		topActivity(app.getPackageName());
		startService();
		battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
		assertNull(nextActivity());
	}

	@Test
	public void notificationBroadcastsCancelAndShowIt() {
		startService();
		battery(70, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// Cancel removes notification 1, show brings it back with the current icon, and updateview
		// redraws it from issaving.
		send(new Intent("cn.menue.international.cancelnotification"));
		assertNull(shadowOf(nm).getNotification(1));
		send(new Intent("cn.menue.international.shownotification"));
		assertEquals(R.drawable.b70, shadowOf(nm).getNotification(1).icon);
		pre.edit().putBoolean("issaving", true).commit();
		send(new Intent("cn.menue.international.updateview"));
		assertEquals(app.getString(R.string.alreadysave), notiText(R.id.tv_save_model));
	}

	private static int image(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void widgetsShowPercentAndSavingAndATapTogglesSaving() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// createWidget runs onUpdate, which starts the service.
		int one = widgets.createWidget(BatterySavewidget1.class, R.layout.widget1);
		int two = widgets.createWidget(BatterySavewidget2.class, R.layout.widget2);
		assertEquals(BatteryChangeService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		startService();
		battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// One battery broadcast updates both widgets: the percent text, flower3 at 40% and the
		// switch off.
		assertEquals("40%", text(widgets.getViewFor(one), R.id.btn_widget1_tv));
		assertEquals("40%", text(widgets.getViewFor(two), R.id.btn_widget_tv));
		assertEquals(R.drawable.flower3, image(widgets.getViewFor(two), R.id.flower));
		assertEquals(R.drawable.btn_widget_off, image(widgets.getViewFor(one), R.id.btn_widget1));

		// Cleared so that the next started service is the one the tap caused.
		shadowOf(app).clearStartedServices();
		// A tap on widget one's switch turns saving on, shows a toast, redraws both widgets and
		// starts DoSaveService with ACTION_SYNC_STATUS.
		widgets.getViewFor(one).findViewById(R.id.btn_widget1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pre.getBoolean("issaving", false));
		assertEquals(app.getString(R.string.alreadysave), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_widget_on, image(widgets.getViewFor(one), R.id.btn_widget1));
		assertEquals(R.drawable.btn_widget_on, image(widgets.getViewFor(two), R.id.btn_widget));
		assertEquals(BatteryChangeService.DoSaveService.ACTION_SYNC_STATUS,
				shadowOf(app).getNextStartedService().getAction());

		// The flower on widget two toggles saving back off.
		widgets.getViewFor(two).findViewById(R.id.flower).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pre.getBoolean("issaving", true));

		shadowOf(app).clearStartedServices();
		// The app's widget_update broadcast reaches the provider and starts the service again.
		send(new Intent("cn.menue.batterysave.international.widget_update"));
		assertEquals(BatteryChangeService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootStartsTheService() {
		// A boot-completed receiver starts the service without any activity being opened.
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(BatteryChangeService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
