/*
 * Drives NightClockActivity and NightClockSetting in Robolectric. The clock is read by drawing its
 * view into a recording Canvas, and battery broadcasts from Broadcasts drive its behaviour. Taps
 * on its bottom corners move between the clock, the main screen and the settings. All settings
 * live in the "batterysave" file that both activities and ColorPickerPreference share. The tests
 * check what the clock changes in system settings while it is shown and that it puts those values
 * back on destroy.
 */
package com.calvovex.batterysave.international;

import static com.calvovex.batterysave.international.Broadcasts.battery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvovex.batterysave.international.customview.ColorPickerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NightClockTest {

	private Application app;
	private SharedPreferences sp;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("batterysave", Context.MODE_PRIVATE);
	}

	/** What one frame of the clock draws. */
	private static class Frame extends Canvas {
		final List<String> texts = new ArrayList<String>();
		int background;
		int textColor;
		int bitmaps;

		Frame(View view) {
			// createBitmap rejects a zero width or height, so the view must already be laid out,
			// as setup() leaves it.
			super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
			view.draw(this);
		}

		@Override
		public void drawColor(int color) {
			background = color;
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			textColor = paint.getColor();
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			bitmaps++;
		}
	}

	private static View clockView(NightClockActivity clock) {
		// The clock is the single view set as the content, found as the first child of
		// android.R.id.content.
		return ((ViewGroup) clock.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Down and up at the same point and time, dispatched straight to the view.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void clockShowsBatteryInItsColoursAndClosesOnUnplugging() throws Exception {
		// "1" gives the white background, the red colour comes back as the text colour, and 30
		// becomes window brightness 0.3.
		sp.edit().putString("nc_back_color", "1").putInt("nc_clock_color", 0xffff3333)
				.putInt("nc_screen_light", 30).commit();
		ContentResolver resolver = app.getContentResolver();
		// Automatic brightness and no rotation before start, so the flips to 0 and 1 below show
		// the clock's own changes and the checks after destroy show them undone.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
		ActivityController<NightClockActivity> controller =
				Robolectric.buildActivity(NightClockActivity.class).setup();
		NightClockActivity clock = controller.get();
		// The clock is an ordinary application window.
		assertEquals(WindowManager.LayoutParams.TYPE_BASE_APPLICATION, clock.getWindow().getAttributes().type);
		assertEquals(0, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));
		battery(45, BatteryManager.BATTERY_STATUS_CHARGING);
		Frame frame = new Frame(clockView(clock));
		// Four texts per frame; the last is BATTERY: followed by the percent from the latest
		// broadcast.
		assertEquals(4, frame.texts.size());
		assertEquals("BATTERY:45%", frame.texts.get(3));
		assertEquals(app.getResources().getColor(R.color.nc_white), frame.background);
		assertEquals(0xffff3333, frame.textColor);
		assertEquals(2, frame.bitmaps);
		// nc_screen_light is a percent: 30 / 100 = 0.3.
		assertEquals(0.3f, clock.getWindow().getAttributes().screenBrightness, 0.0001);

		battery(100, BatteryManager.BATTERY_STATUS_FULL);
		assertEquals(NightClockActivity.PlayRingService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		battery(100, BatteryManager.BATTERY_STATUS_FULL);
		assertEquals(null, shadowOf(app).getNextStartedService());

		battery(99, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// Dropping from full with nc_auto_stop unset opens the main screen and closes the clock.
		assertEquals(BatterySaveActivityRebuild.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(clock.isFinishing());
		controller.pause().stop().destroy();
		// Destroy puts back the values from before start.
		assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));
		// the clock's one-second tick is gone with the activity
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// ZERO means the main looper has nothing left scheduled.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void withoutAutoStopOrChargingFirstUnpluggingKeepsTheClock() {
		NightClockActivity clock = Robolectric.setupActivity(NightClockActivity.class);
		// Discharging without an earlier charge must not close the clock.
		battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertFalse(clock.isFinishing());
		// With auto stop and tone off, the same full-then-unplug sequence neither closes the clock
		// nor starts the ring.
		sp.edit().putBoolean("nc_auto_stop", false).putBoolean("nc_tone", false).commit();
		battery(100, BatteryManager.BATTERY_STATUS_FULL);
		battery(99, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertFalse(clock.isFinishing());
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void leaveButtonOpensTheMainScreenWithTheProDialog() {
		NightClockActivity clock = Robolectric.setupActivity(NightClockActivity.class);
		View view = clockView(clock);
		// The bottom-left corner is the leave button.
		tap(view, 1, view.getHeight() - 1);
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(BatterySaveActivityRebuild.class.getName(), home.getComponent().getClassName());
		// The main screen opened from here carries show_pro_flage, and with it shows
		// ShowProDialog.
		assertEquals("", home.getStringExtra("show_pro_flage"));
		assertTrue(clock.isFinishing());

		int[] buttons = { R.id.btn_ok, R.id.btn_cancel };
		// The main screen is built once per button, since each click must dismiss the dialog it
		// belongs to.
		for (int button : buttons) {
			Robolectric.buildActivity(BatterySaveActivityRebuild.class, home).setup();
			Dialog pro = ShadowDialog.getLatestDialog();
			assertTrue(pro instanceof ShowProDialog && pro.isShowing());
			assertEquals(app.getString(R.string.app_name) + "(" + app.getString(R.string.pro) + ")",
					((TextView) pro.findViewById(R.id.tv_title)).getText().toString());
			pro.findViewById(button).performClick();
			assertFalse(pro.isShowing());
		}
	}

	@Test
	public void settingsAreStoredAndTheClockUsesThem() {
		NightClockActivity clock = Robolectric.setupActivity(NightClockActivity.class);
		View view = clockView(clock);
		// The bottom-right corner is the settings button.
		tap(view, view.getWidth() - 1, view.getHeight() - 1);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(NightClockSetting.class.getName(), open.getComponent().getClassName());
		assertTrue(clock.isFinishing());
		NightClockSetting settings = Robolectric.buildActivity(NightClockSetting.class, open).setup().get();

		// Pairs of preference key and stored key. Each box starts checked, so one click must store
		// false; reading with a default of true fails if nothing was stored.
		String[][] boxes = { { "cb_autostart", "nc_auto_start" }, { "cb_autostop", "nc_auto_stop" },
				{ "cb_hori", "nc_hori" }, { "cb_tone", "nc_tone" } };
		for (String[] box : boxes) {
			settings.findPreference(box[0]).performClick(settings.getPreferenceScreen());
			assertFalse(box[1], sp.getBoolean(box[1], true));
		}

		Preference back = settings.findPreference("select_backcolor");
		// The list dialog is not driven here. The listener is called with "2" as a choice would
		// call it, which stores the value and shows the gray name as the summary.
		back.getOnPreferenceChangeListener().onPreferenceChange(back, "2");
		assertEquals("2", sp.getString("nc_back_color", "0"));
		assertEquals(app.getString(R.string.nightclock_back_gray), back.getSummary().toString());

		Preference colour = settings.findPreference("select_clockcolor");
		colour.performClick(settings.getPreferenceScreen());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(ColorPickerPreference.COLORS[2], sp.getInt("nc_clock_color", 0));
		// Cancel on a second opening keeps COLORS[2].
		colour.performClick(settings.getPreferenceScreen());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ColorPickerPreference.COLORS[2], sp.getInt("nc_clock_color", 0));

		Preference light = settings.findPreference("screen_light");
		light.performClick(settings.getPreferenceScreen());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With nothing stored, the dialog opens at 50%.
		assertEquals("50%", ((TextView) dialog.findViewById(R.id.tv_light_per)).getText().toString());
		((SeekBar) dialog.findViewById(R.id.sb_light_value)).setProgress(70);
		// OK stores the bar's 70 and sets the summary to 70%; Cancel later drops the 20.
		dialog.findViewById(R.id.btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(70, sp.getInt("nc_screen_light", 0));
		assertEquals("70%", light.getSummary().toString());
		light.performClick(settings.getPreferenceScreen());
		dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.sb_light_value)).setProgress(20);
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertEquals(70, sp.getInt("nc_screen_light", 0));

		// Settings opened from the clock go back to the clock on Back. Opened directly, as in
		// settingsOpenedElsewhereJustCloseOnBack, they only finish, so the launching intent
		// decides.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(NightClockActivity.class.getName(), again.getComponent().getClassName());
		assertTrue(settings.isFinishing());

		// The new clock picks up gray, COLORS[2] and 70, which is 0.7.
		clock = Robolectric.buildActivity(NightClockActivity.class, again).setup().get();
		Frame frame = new Frame(clockView(clock));
		assertEquals(app.getResources().getColor(R.color.nc_gray), frame.background);
		assertEquals(ColorPickerPreference.COLORS[2], frame.textColor);
		assertEquals(0.7f, clock.getWindow().getAttributes().screenBrightness, 0.0001);
	}

	@Test
	public void settingsOpenedElsewhereJustCloseOnBack() {
		NightClockSetting settings = Robolectric.setupActivity(NightClockSetting.class);
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertTrue(settings.isFinishing());
	}
}
