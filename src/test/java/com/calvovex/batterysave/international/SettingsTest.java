/*
 * Robolectric tests drive the settings screens as a user would. The main activity's settings
 * button opens the preference screen, whose clicks and change listeners are checked against three
 * things: the "batterysave" preferences file, the action of the last broadcast sent through the
 * application, and the next activity each screen starts. The dialog, custom-save and detail
 * screens are also built directly from intents that carry a "position" or "detail" extra.
 */
package com.calvovex.batterysave.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app;
	private SharedPreferences pre;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// This is the private preferences file the screens are expected to write, and the tests
		// read it directly instead of going through the activities.
		pre = app.getSharedPreferences("batterysave", Context.MODE_PRIVATE);
	}

	/**
	 * Reaches the settings screen through the real click on the main activity, so SettingActivity
	 * is built from the intent that click started rather than from a hand-made one.
	 */
	private SettingActivity openSettings() {
		BatterySaveActivityRebuild main = Robolectric.setupActivity(BatterySaveActivityRebuild.class);
		main.findViewById(R.id.settings).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	private static void click(PreferenceActivity activity, String key) {
		// Passing the preference screen sends the click through the same handling a tap gets, so
		// the preference's listener runs and any intent attached to it is started.
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
	}

	/**
	 * Each call takes the next started intent off the shadow's queue and compares its target class
	 * by name. Calls must therefore follow the order in which the screen started activities, and
	 * if nothing was started the result is null and the check fails with a null pointer.
	 */
	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Only the action of the newest broadcast is returned, and an empty list makes get(-1) throw.
	 */
	private static String lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void settingsStoreTheirValuesAndOpenTheirScreens() {
		SettingActivity settings = openSettings();
		// With no threshold stored yet, the summary must show the 20% fallback.
		assertEquals(settings.getString(R.string.auto_save_summary, "20%"),
				settings.findPreference("auto_save").getSummary().toString());

		// The first click stores "sv" as false and broadcasts the cancel action, and the second
		// click turns it back on and broadcasts the show action.
		click(settings, "show_value");
		assertFalse(pre.getBoolean("sv", true));
		assertEquals("cn.menue.international.cancelnotification", lastBroadcast());
		click(settings, "show_value");
		assertEquals("cn.menue.international.shownotification", lastBroadcast());

		Preference threshold = settings.findPreference("auto_save_value");
		// The listener is called directly with the string "30", so the screen must parse it, store
		// the int 30 and rewrite the auto_save summary to 30%.
		threshold.getOnPreferenceChangeListener().onPreferenceChange(threshold, "30");
		assertEquals(30, pre.getInt("auto_save_value", 0));
		assertEquals(settings.getString(R.string.auto_save_summary, "30%"),
				settings.findPreference("auto_save").getSummary().toString());

		// Turning auto_save off stores "as" as false and also disables the threshold preference.
		click(settings, "auto_save");
		assertFalse(pre.getBoolean("as", true));
		assertFalse(threshold.isEnabled());

		click(settings, "pop_charge");
		// pop_charge is read from the default preferences, not from the batterysave file.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pop_charge", false));

		click(settings, "custom_save");
		next(settings, CustomSaveActivity.class);
		click(settings, "battery_health");
		// Both health entries open the same dialog activity, and only the position extra, 2 or 3,
		// tells it what to show.
		assertEquals(2, next(settings, SettingDialogActivity.class).getIntExtra("position", 0));
		click(settings, "battery_health_value");
		assertEquals(3, next(settings, SettingDialogActivity.class).getIntExtra("position", 0));
		click(settings, "nightclock_setting");
		next(settings, NightClockSetting.class);

		// Back is sent as a key event, so the screen's own key handling must start the main
		// activity and then finish.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(settings, BatterySaveActivityRebuild.class);
		assertTrue(settings.isFinishing());
	}

	private SettingDialogActivity dialog(int position) {
		Intent intent = new Intent(app, SettingDialogActivity.class).putExtra("position", position);
		return Robolectric.buildActivity(SettingDialogActivity.class, intent).setup().get();
	}

	@Test
	public void batteryHealthRoundTripsThroughBhv() {
		// The stored fraction 0.5 must appear as progress 50 and as the label "50.0%", so both the
		// bar and the label scale it by 100.
		pre.edit().putFloat("bhv", 0.5f).commit();
		SettingDialogActivity health = dialog(2);
		SeekBar value = (SeekBar) health.findViewById(R.id.health_degree_value);
		assertEquals(50, value.getProgress());
		assertEquals("50.0%", ((TextView) health.findViewById(R.id.health_degree)).getText().toString());

		value.setProgress(73);
		// Cancel after moving the bar to 73 must leave the stored 0.5 unchanged.
		health.findViewById(R.id.btn_cancel).performClick();
		assertEquals(0.5f, pre.getFloat("bhv", 0), 0);

		health = dialog(2);
		((SeekBar) health.findViewById(R.id.health_degree_value)).setProgress(73);
		health.findViewById(R.id.btn_ok).performClick();
		// OK with progress 73 stores 0.73, which is compared with a small delta because the value
		// comes back as a float.
		assertEquals(0.73f, pre.getFloat("bhv", 0), 0.0001);
		assertEquals("cn.menue.international.shownotification", lastBroadcast());
		assertTrue(health.isFinishing());
	}

	@Test
	public void healthTextAtThreeAndNothingElsewhere() {
		// Position 3 shows the health description, while another position such as 7 inflates
		// neither the description nor the seek bar, so both lookups return null.
		TextView text = (TextView) dialog(3).findViewById(R.id.healthdetail);
		assertTrue(text.getText().toString().contains(app.getString(R.string.healthdetail2)));
		assertNull(dialog(7).findViewById(R.id.healthdetail));
		assertNull(dialog(7).findViewById(R.id.health_degree_value));
	}

	@Test
	public void customTargetsAreStoredAndBackReturnsToSettings() {
		SettingActivity settings = openSettings();
		click(settings, "custom_save");
		CustomSaveActivity custom = Robolectric.buildActivity(CustomSaveActivity.class,
				next(settings, CustomSaveActivity.class)).setup().get();
		// Each key starts out off, and one click turns it on under the same key in the batterysave
		// file; the second gps click shows the toggle also goes back to false.
		String[] keys = { "wifi", "bluetooth", "gps", "voice", "vibration", "autoupdate" };
		for (String key : keys) {
			click(custom, key);
			assertTrue(key, pre.getBoolean(key, false));
		}
		click(custom, "gps");
		assertFalse(pre.getBoolean("gps", true));

		custom.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = next(custom, SettingActivity.class);
		// The mask keeps only the clear-top bit, so other flags don't matter, and that bit returns
		// to the existing settings screen instead of stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(custom.isFinishing());
	}

	@Test
	public void detailShowsItsTextsAndClosesAfterTenSeconds() throws Exception {
		pre.edit().putBoolean("issaving", true).commit();
		// The four strings must land in order on the off, on, voice and light views, and with
		// "issaving" set the title shows the already-saving text.
		String[] detail = { "off: wifi", "on: gps", "voice: silent", "light: 30%" };
		Intent intent = new Intent(app, CustomSaveDetail.class).putExtra("detail", detail);
		CustomSaveDetail screen = Robolectric.buildActivity(CustomSaveDetail.class, intent).setup().get();
		assertEquals(app.getString(R.string.alreadysave), text(screen, R.id.tv_title));
		assertEquals("off: wifi", text(screen, R.id.tv_off));
		assertEquals("on: gps", text(screen, R.id.tv_on));
		assertEquals("voice: silent", text(screen, R.id.tv_voicemodel));
		assertEquals("light: 30%", text(screen, R.id.tv_bglight));
		assertFalse(screen.isFinishing());

		// the timer is a thread that compares wall-clock time with the start
		long deadline = System.currentTimeMillis() + 13000;
		// Real time has to pass because the close happens on another thread, so this polls every
		// 200 ms for up to 13 s, three seconds past the ten-second close.
		while (!screen.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
		}
		assertTrue(screen.isFinishing());
	}

	@Test
	public void detailWithoutTextsShowsTheLayoutAndBackCloses() {
		Intent intent = new Intent(app, CustomSaveDetail.class).putExtra("other", 1);
		CustomSaveDetail screen = Robolectric.buildActivity(CustomSaveDetail.class, intent).setup().get();
		// Without a "detail" extra the text views stay empty, and back alone finishes the screen.
		assertEquals("", text(screen, R.id.tv_off));
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
