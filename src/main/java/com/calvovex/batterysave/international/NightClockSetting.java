/*
 * Lets the user edit the night clock options, storing each in the "batterysave" SharedPreferences
 * under an nc_ key that NightClockActivity reads. onCreate loads the preference XML and wires the
 * listeners, and onResume copies the stored values back into the widgets each time the screen
 * shows. Change events save the checkbox and background color values, while clicks open the
 * brightness dialog, whose dismissal refreshes the brightness summary. Back returns to the clock
 * when the clock opened this screen.
 */
package com.calvovex.batterysave.international;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calvovex.batterysave.international.customview.ColorPickerPreference;

public class NightClockSetting extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private CheckBoxPreference autoStart;
	private CheckBoxPreference autoStop;
	private ColorPickerPreference selectClockColor;
	private ListPreference selectBackColor;
	private Preference screenLight;
	private CheckBoxPreference hori;
	private CheckBoxPreference tone;

	private SharedPreferences sp;
	/**
	 * Simple class name of the caller from the from extra; it decides whether back restarts the
	 * clock.
	 */
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		from = getIntent().getStringExtra("from");

		addPreferencesFromResource(R.xml.nightclock_setting);
		sp = getSharedPreferences("batterysave", Context.MODE_PRIVATE);

		findViews();
		addListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findViews() {
		autoStart = (CheckBoxPreference) findPreference("cb_autostart");
		autoStop = (CheckBoxPreference) findPreference("cb_autostop");
		selectClockColor = (ColorPickerPreference) findPreference("select_clockcolor");
		selectBackColor = (ListPreference) findPreference("select_backcolor");
		hori = (CheckBoxPreference) findPreference("cb_hori");
		tone = (CheckBoxPreference) findPreference("cb_tone");
		// The XML keys differ from the nc_ keys the values are saved under, so each one is mapped
		// by hand in the listeners and in initViews.
		screenLight = findPreference("screen_light");
	}

	private void addListeners() {
		autoStart.setOnPreferenceChangeListener(this);
		autoStop.setOnPreferenceChangeListener(this);
		// The clock color preference only gets a click listener; what it saves is left to
		// ColorPickerPreference.
		selectClockColor.setOnPreferenceClickListener(this);
		selectBackColor.setOnPreferenceChangeListener(this);
		hori.setOnPreferenceChangeListener(this);
		tone.setOnPreferenceChangeListener(this);
		screenLight.setOnPreferenceClickListener(this);
	}

	private void initViews() {
		// Defaults match those NightClockActivity uses for the keys it reads, so an unset value
		// shows the same state the clock acts on.
		autoStart.setChecked(sp.getBoolean("nc_auto_start", true));
		autoStop.setChecked(sp.getBoolean("nc_auto_stop", true));
		selectBackColor.setValue(sp.getString("nc_back_color", "0"));
		// Shows the label of the chosen entry rather than its stored index string.
		selectBackColor.setSummary(selectBackColor.getEntry());
		hori.setChecked(sp.getBoolean("nc_hori", true));
		tone.setChecked(sp.getBoolean("nc_tone", true));
		screenLight.setSummary(sp.getInt("nc_screen_light", 50) + "%");
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Keys are compared one by one; a change to any other preference is accepted but not saved
		// here.
		if (preference.getKey().equals(autoStart.getKey())) {
			saveCheckBoxData("nc_auto_start", newValue);
		} else if (preference.getKey().equals(autoStop.getKey())) {
			saveCheckBoxData("nc_auto_stop", newValue);
		} else if (preference.getKey().equals(selectBackColor.getKey())) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("nc_back_color", (String) newValue);
			editor.commit();
			selectBackColor.setValue((String) newValue);
			selectBackColor.setSummary(selectBackColor.getEntry());
		} else if (preference.getKey().equals(hori.getKey())) {
			saveCheckBoxData("nc_hori", newValue);
		} else if (preference.getKey().equals(tone.getKey())) {
			saveCheckBoxData("nc_tone", newValue);
		}
		// Returning true lets the preference take the new value, so the checkbox or list updates
		// on screen.
		return true;
	}

	private void saveCheckBoxData(String key, Object newValue) {
		SharedPreferences.Editor editor = sp.edit();
		// CheckBoxPreference reports its new value as a Boolean, so the cast holds for every key
		// routed here.
		editor.putBoolean(key, (Boolean) newValue);
		editor.commit();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals(screenLight.getKey())) {
			ScreenLightDialog sld = new ScreenLightDialog(this);
			// Refreshing on dismiss covers both buttons: after OK the summary shows the new value,
			// after cancel the old one again.
			sld.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					screenLight.setSummary(sp.getInt("nc_screen_light", 50) + "%");
				}
			});
			sld.show();
		}
		return true;
	}

	// 返回键：若从夜间时钟进入则回到夜间时钟，其余按键屏蔽
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The clock finished itself when it opened this screen, so it is started again here;
			// from any other caller back just closes.
			if(NightClockActivity.class.getSimpleName().equals(from)){
				startActivity(new Intent(this, NightClockActivity.class));
			}
			finish();
		}
		// All other keys are consumed too.
		return true;
	}

	/**
	 * Dialog with a seek bar for the clock's brightness percent; only OK writes nc_screen_light,
	 * and cancel just closes. The sp field is set only by the one-argument constructor, which is
	 * the one used.
	 */
	class ScreenLightDialog extends Dialog implements
			SeekBar.OnSeekBarChangeListener, View.OnClickListener {

		private SeekBar lightValue;
		private TextView lightPer;
		private Button ok;
		private Button cancel;

		private SharedPreferences sp;

		public ScreenLightDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		public ScreenLightDialog(Context context, int theme) {
			super(context, theme);
		}

		public ScreenLightDialog(Context context) {
			super(context);
			sp = context.getSharedPreferences("batterysave",
					Context.MODE_PRIVATE);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.nc_screenlight_dialog);
			setTitle(R.string.nightclock_screenlight);

			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// Stretches the dialog across the screen width.
			lp.width = ViewGroup.LayoutParams.FILL_PARENT;
			this.getWindow().setAttributes(lp);

			findViews();
			addListeners();
		}

		private void findViews() {
			lightPer = (TextView) findViewById(R.id.tv_light_per);
			lightValue = (SeekBar) findViewById(R.id.sb_light_value);
			ok = (Button) findViewById(R.id.btn_ok);
			cancel = (Button) findViewById(R.id.btn_cancel);

			// Starts at the saved percent, 50 when unset, which NightClockActivity divides by 100.
			lightValue.setProgress(sp.getInt("nc_screen_light", 50));
			lightPer.setText(lightValue.getProgress() + "%");
		}

		private void addListeners() {
			lightValue.setOnSeekBarChangeListener(this);
			ok.setOnClickListener(this);
			cancel.setOnClickListener(this);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Keeps the label in step while dragging.
			lightPer.setText(lightValue.getProgress() + "%");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_ok) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("nc_screen_light", lightValue.getProgress());
				editor.commit();
				this.dismiss();
			} else if (v.getId() == R.id.btn_cancel) {
				this.dismiss();
			}
		}

	}
}
