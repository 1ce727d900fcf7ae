/*
 * Drives BatterySaveActivityRebuild inside Robolectric: each test builds the activity, sends
 * system broadcasts through Broadcasts and clicks views. It then checks the screen, the
 * "batterysave" preferences and system settings. setUp fixes Bluetooth off and manual brightness
 * at 100 before any activity starts, so the restore checks have a known value to return to. The
 * one-touch save runs on its own thread, so those tests poll with waitForResult; everything else
 * completes by idling the main looper.
 */
package com.calvovex.batterysave.international;

import static com.calvovex.batterysave.international.Broadcasts.battery;
import static com.calvovex.batterysave.international.Broadcasts.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private Application app;
	private ContentResolver resolver;
	private SharedPreferences pre;
	private WifiManager wifi;
	private AudioManager audio;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		pre = app.getSharedPreferences("batterysave", Context.MODE_PRIVATE);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// as a phone has them
		Settings.Secure.putString(resolver, Settings.Secure.BLUETOOTH_ON, "0");
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
	}

	private BatterySaveActivityRebuild start() {
		// Runs create, start and resume and makes the window visible, so listeners and receivers
		// are in place.
		return Robolectric.setupActivity(BatterySaveActivityRebuild.class);
	}

	/** Also the README's start command: the app as its launcher opens it. */
	@Test
	public void startShowsTheMainScreenAndStartsTheService() {
		// Resolving the launcher intent proves that the manifest makes this activity the entry
		// point.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(BatterySaveActivityRebuild.class.getName(), launch.getComponent().getClassName());
		BatterySaveActivityRebuild activity = Robolectric.buildActivity(BatterySaveActivityRebuild.class, launch)
				.setup().get();
		ImageView ring = (ImageView) activity.findViewById(R.id.modify_image);
		assertNotNull(ring.getDrawable());
		String percent = ((TextView) activity.findViewById(R.id.battery_percent)).getText().toString();
		// No battery broadcast has been sent yet, so the screen shows its starting value of 100.
		assertEquals("100", percent);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// Page 0 holds the quick switches and page 1 the charging stages; charging moves the pager
		// to page 1.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals(5, switches(activity).length);
		GridView grid = (GridView) activity.findViewById(R.id.usetime_state);
		assertEquals(6, grid.getAdapter().getCount());
		// getView with no convertView inflates a fresh row for position 1.
		View row = grid.getAdapter().getView(1, null, grid);
		assertEquals("Call 2G:", ((TextView) row.findViewById(R.id.use_type)).getText().toString());
		// 400 minutes at 100%; batteryLevelUpdatesPercentAndStore expects 180 minutes at 45%,
		// which is 400 × 0.45.
		assertEquals(" 6 hr  40 min", ((TextView) row.findViewById(R.id.times)).getText().toString());
		// The activity itself starts the service, and a plain launch must open no dialog.
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(BatteryChangeService.class.getName(), service.getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
		// Printed only for a person reading the run; nothing here is asserted.
		System.out.println("Main screen: ring " + ring.getDrawable().getIntrinsicWidth() + " px, " + percent
				+ "%, page " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount() + " (switches), "
				+ grid.getAdapter().getCount() + " use-time rows, buttons "
				+ ((TextView) activity.findViewById(R.id.btn_switch)).getText() + " and "
				+ ((TextView) activity.findViewById(R.id.settings)).getText());
	}

	@Test
	public void batteryLevelUpdatesPercentAndStore() {
		BatterySaveActivityRebuild activity = start();
		battery(45, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// The level is also stored under "bv", read back here from the same file.
		assertEquals(45, pre.getInt("bv", -1));
		assertEquals("45", ((TextView) activity.findViewById(R.id.battery_percent)).getText().toString());
		GridView grid = (GridView) activity.findViewById(R.id.usetime_state);
		View row = grid.getAdapter().getView(1, null, grid);
		assertEquals(" 3 hr  0 min", ((TextView) row.findViewById(R.id.times)).getText().toString());
	}

	/**
	 * A stage child is either a TextView, whose picture is its top compound drawable (index 1 of
	 * left, top, right, bottom), or an ImageView. Both resolve to the resource id the drawable was
	 * created from.
	 */
	private static int stage(ViewGroup stages, int child) {
		View view = stages.getChildAt(child);
		return shadowOf(view instanceof TextView ? ((TextView) view).getCompoundDrawables()[1]
				: ((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void chargingShowsStagesAndUnplugStopsTheLoop() {
		ActivityController<BatterySaveActivityRebuild> controller =
				Robolectric.buildActivity(BatterySaveActivityRebuild.class).setup();
		BatterySaveActivityRebuild activity = controller.get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// ViewPager keeps one page on each side by default, so with two pages both are attached
		// and child 1 is the stage page.
		ViewGroup stages = (ViewGroup) pager.getChildAt(1);
		battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals(1, pager.getCurrentItem());
		// The activity is itself the Runnable posted on its handler; that posting is the charging
		// loop checked here and after unplugging.
		assertTrue(activity.handler.hasCallbacks(activity));
		// At 50% only the first stage, child 0, is lit.
		assertEquals(R.drawable.light_h, stage(stages, 0));
		battery(85, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals(R.drawable.light_h, stage(stages, 0));
		// At 85% stage 2 lights, and so does arrow 1 between the two stages, while stage 0 stays
		// lit.
		assertEquals(R.drawable.lianxu_h, stage(stages, 2));
		assertEquals(R.drawable.arrows_h, stage(stages, 1));
		battery(100, BatteryManager.BATTERY_STATUS_FULL);
		// A full battery lights stage 4 and arrow 3.
		assertEquals(R.drawable.juanliu_h, stage(stages, 4));
		assertEquals(R.drawable.arrows_h, stage(stages, 3));

		send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		// Unplugging returns the pager to page 0, removes the loop and turns every stage and arrow
		// back to its unlit drawable.
		assertEquals(0, pager.getCurrentItem());
		assertFalse(activity.handler.hasCallbacks(activity));
		assertEquals(R.drawable.light, stage(stages, 0));
		assertEquals(R.drawable.goon, stage(stages, 2));
		assertEquals(R.drawable.juanliu, stage(stages, 4));
		assertEquals(R.drawable.arrows, stage(stages, 3));

		battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
		// Destroying the activity while charging must also remove the posted Runnable, so the loop
		// does not outlive the activity.
		controller.pause().stop().destroy();
		assertFalse(activity.handler.hasCallbacks(activity));
	}

	@Test
	public void oneTouchSaveAppliesTargetsAndShowsResult() throws Exception {
		wifi.setWifiEnabled(true);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Wi-Fi on, a normal ringer and the vibration flag give the save something to change; "lv"
		// is the target brightness, 50.
		pre.edit().putBoolean("vibration", true).putInt("lv", 50).commit();
		BatterySaveActivityRebuild activity = start();
		activity.findViewById(R.id.btn_switch).performClick();
		// The click only starts the save thread; the assertions wait for its result dialog.
		waitForResult();
		assertTrue(pre.getBoolean("issaving", false));
		assertFalse(wifi.isWifiEnabled());
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(50, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
		// pbs keeps the brightness from before the save, 100 from setUp, for the restore.
		assertEquals(100, pre.getInt("pbs", 0));
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.result_dialog_status);
		// The result list has seven rows; row 0 reports Wi-Fi off and row 6 the backlight.
		assertEquals(7, rows.getAdapter().getCount());
		assertRow(rows, 0, R.string.wifi, app.getString(R.string.off));
		assertRow(rows, 6, R.string.bglight, "30%");

		long restoreStart = System.currentTimeMillis();
		// A second click on the same button restores what the save stored.
		activity.findViewById(R.id.btn_switch).performClick();
		waitForResult();
		// Wi-Fi is back on at once, so the result does not wait for the 3 s fallback.
		assertTrue(System.currentTimeMillis() - restoreStart < 2500);
		assertFalse(pre.getBoolean("issaving", true));
		assertTrue(wifi.isWifiEnabled());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// Brightness is back to 100, the value pbs held.
		assertEquals(100, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
	}

	/**
	 * Collects the children of page 0 in order; the tests use them as Wi-Fi, Bluetooth, location,
	 * airplane mode and brightness.
	 */
	private ImageView[] switches(BatterySaveActivityRebuild activity) {
		ViewGroup page = (ViewGroup) ((ViewPager) activity.findViewById(R.id.viewpager)).getChildAt(0);
		ImageView[] views = new ImageView[page.getChildCount()];
		for (int i = 0; i < views.length; i++) {
			views[i] = (ImageView) page.getChildAt(i);
		}
		return views;
	}

	private static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void quickSwitchesActAndIconsFollowBroadcasts() throws Exception {
		// Wi-Fi is off before start, so the first icon is the off one.
		wifi.setWifiEnabled(false);
		BatterySaveActivityRebuild activity = start();
		ImageView[] s = switches(activity);
		assertEquals(R.drawable.wifi, icon(s[0]));

		s[0].performClick();
		assertTrue(wifi.isWifiEnabled());
		// After a tap the switch stays disabled until a WIFI_STATE_CHANGED broadcast reports the
		// new state; then it is enabled again with the on icon.
		assertFalse(s[0].isEnabled());
		send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		assertTrue(s[0].isEnabled());
		assertEquals(R.drawable.wifi_on, icon(s[0]));

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.disable();
		((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).setSystemService("bluetooth", adapter);
		s[1].performClick();
		assertTrue(adapter.isEnabled());

		s[2].performClick();
		// Location is not toggled; the switch opens the system location settings instead.
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS",
				shadowOf(activity).getNextStartedActivity().getAction());

		s[3].performClick();
		// Idling runs whatever the click left queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CustomSaveOperate.isFlyModen(app));
		assertEquals(R.drawable.airpalne_on, icon(s[3]));

		s[4].performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// From manual 100, one tap sets 164 and the brightness2 icon; from 230, the next tap
		// switches to automatic mode.
		assertEquals(164, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(R.drawable.brightness2, icon(s[4]));
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 230);
		s[4].performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
				Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
	}

	@Test
	public void optionsMenuItemsDoTheirActions() {
		BatterySaveActivityRebuild activity = start();
		activity.openOptionsMenu();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals(5, menu.size());
		// Menu ids in display order; there is no item 2.
		int[] ids = { 1, 3, 4, 5, 6 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], menu.getItem(i).getItemId());
		}
		assertEquals(activity.getString(R.string.exit), menu.findItem(6).getTitle().toString());

		// Each click starts an activity, and getNextStartedActivity takes it off Robolectric's
		// list, so each check sees only its own click.
		shadowOf(activity).clickMenuItem(1);
		assertEquals(SettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(3);
		assertEquals("market://search?q=pub:\"Sample+Publisher\"",
				shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(4);
		assertEquals("market://details?id=com.calvovex.batterysave.international",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// Item 5 opens a dialog first; only its positive button starts the SENDTO mail intent,
		// once the looper has run.
		shadowOf(activity).clickMenuItem(5);
		AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
		feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@app.example", mail.getDataString());
	}

	/**
	 * Inflates the row at position, then compares its left label with a string resource and its
	 * right text with value.
	 */
	private void assertRow(ListView rows, int position, int label, String value) {
		View row = rows.getAdapter().getView(position, null, rows);
		assertEquals(app.getString(label), ((TextView) row.findViewById(R.id.dialog_listitem_left)).getText().toString());
		assertEquals(value, ((TextView) row.findViewById(R.id.dialog_listitem_right)).getText().toString());
	}

	@Test
	public void resultRowShowsAutoBrightness() {
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		// Builds DialogAdapter on its own, with only the backlight label and no flags, to check
		// the value column under automatic brightness.
		ListView list = new ListView(app);
		list.setAdapter(new com.calvovex.batterysave.international.adapter.DialogAdapter(
				new int[] { R.string.bglight }, new boolean[0], app));
		// In automatic mode the row shows auto_light instead of a percent.
		assertRow(list, 0, R.string.bglight, app.getString(R.string.auto_light));
	}

	/** The save runs on its own thread and ends by posting the result dialog to the main thread. */
	private void waitForResult() throws InterruptedException {
		// Remembers the dialog already shown, so the previous save's result is not taken for the
		// new one.
		AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
		// At most 200 rounds of 50 ms, about 10 s, before failing.
		for (int i = 0; i < 200; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			// Only the result dialog has result_dialog_status, which tells it apart from other
			// dialogs.
			if (ShadowDialog.getLatestDialog() != before
					&& ShadowDialog.getLatestDialog().findViewById(R.id.result_dialog_status) != null) {
				return;
			}
		}
		throw new AssertionError("no result dialog");
	}
}
