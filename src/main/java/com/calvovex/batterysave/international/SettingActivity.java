/*
 * Shows the battery-saving settings screen and mirrors checkbox and threshold changes into the
 * private "batterysave" preferences. onCreate loads the items from a resource before initView
 * runs, because initView looks up each item by key and registers this activity as its click or
 * change listener. Clicks open other activities. Changes are saved, and the notification toggle
 * also sends a broadcast. Analytics session calls are paired in onPause and onResume.
 */
package com.calvovex.batterysave.international;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener,
		Preference.OnPreferenceChangeListener  {
	private CheckBoxPreference showValue, autoSave;
	private Preference  batteryStyle, customSave, batteryHealth,batteryHealthValue,autoSaveValue;
	private SharedPreferences pre;
	private String autoSummary;
	private Preference nightClockSetting;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back restarts the main activity with CLEAR_TOP, which removes activities stacked above
		// it, and then finishes. The super call still runs afterwards for default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			startActivity(new Intent(this, BatterySaveActivityRebuild.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		setContentView(R.layout.setting_ad);
		pre = this.getSharedPreferences("batterysave", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		showValue = (CheckBoxPreference) findPreference("show_value");
		autoSave = (CheckBoxPreference) findPreference("auto_save");
		batteryStyle = findPreference("battery_style");
		customSave = findPreference("custom_save");
		batteryHealth = findPreference("battery_health"); 
		batteryHealthValue = findPreference("battery_health_value"); 
		nightClockSetting = findPreference("nightclock_setting");

		// The stored "batterysave" values override what the preference screen holds, and a missing
		// key counts as checked.
		showValue.setChecked(pre.getBoolean("sv", true));
		autoSave.setChecked(pre.getBoolean("as", true));

		showValue.setOnPreferenceChangeListener(this);
		autoSave.setOnPreferenceChangeListener(this);
		customSave.setOnPreferenceClickListener(this);
		batteryHealth.setOnPreferenceClickListener(this);
		batteryHealthValue.setOnPreferenceClickListener(this);
		nightClockSetting.setOnPreferenceClickListener(this);
		
		autoSummary = getResources().getString(R.string.auto_save_summary);
		// The format receives a string, so with nothing stored the threshold shows as "20%".
		autoSave.setSummary(String.format(autoSummary, pre.getInt("auto_save_value", 20)+"%"));
		autoSaveValue = findPreference("auto_save_value");
		autoSaveValue.setOnPreferenceChangeListener(this);
		// The threshold item is editable only while auto_save is checked, and onPreferenceChange
		// keeps the two in step.
		autoSaveValue.setEnabled(autoSave.isChecked());
			
	}

	/*
	 * 设置电池样式
	 */
	private void setBatteryStyle() {
	}

	
	/**
	 * Passes pos as the "position" extra: this screen sends 2 for battery_health and 3 for
	 * battery_health_value.
	 */
	private void showSettingDialog(int pos){
		Intent intent = new Intent(this, SettingDialogActivity.class);
		Bundle b = new Bundle();
		b.putInt("position", pos);
		intent.putExtras(b);
		startActivity(intent);
	}
	/*
	 * 自定义省电设置
	 */
	private void setCustomSave() {
		Intent intent = new Intent(this, CustomSaveActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		if (preference.getKey().equals("battery_style")) {
			// 设置电池样式
			setBatteryStyle();
		} else if (preference.getKey().equals("custom_save")) {
			setCustomSave();
		} else if (preference.getKey().equals("battery_health")) {
			showSettingDialog(2);
		} else if (preference.getKey().equals("battery_health_value")) {
			showSettingDialog(3);
		} else if (preference.getKey().equals(nightClockSetting.getKey())) {
			Intent intent = new Intent(this, NightClockSetting.class);
			startActivity(intent);
		}
		// Returning true marks every click as handled, whatever the key.
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals("show_value")) {
			// 保存显示通知栏参数
			changeCheckBoxPreference(showValue, "sv", newValue);
			// For a checkbox, newValue is a Boolean, and it picks which action string is
			// broadcast.
			sendBroadcast(new Intent((Boolean)newValue?"cn.menue.international.shownotification":"cn.menue.international.cancelnotification"));
		} else if (preference.getKey().equals("auto_save")) {
			// Toggling auto_save enables or disables the threshold item before the flag is saved.
			autoSaveValue.setEnabled((Boolean)newValue);
			changeCheckBoxPreference(autoSave, "as", newValue);
		} else if(preference.getKey().equals("auto_save_value")){
			// Here newValue arrives as a String such as "30", which is shown as "30%" and then
			// parsed. A non-numeric string would throw NumberFormatException before commit.
			autoSave.setSummary(String.format(autoSummary, String.valueOf(newValue)+"%"));
			// BatteryChangeService and this summary read the threshold as an int from "batterysave".
			pre.edit().putInt("auto_save_value", Integer.parseInt((String) newValue)).commit();
		}
		
		// Returning true accepts the change, so the framework applies the new value to the
		// preference.
		return true;
	}

	// 统一修改CheckBoxPreference
	private void changeCheckBoxPreference(CheckBoxPreference cbp, String key,
			Object newValue) {
		// commit writes synchronously, so the key is stored before this handler returns.
		SharedPreferences.Editor editor = pre.edit();
		cbp.setChecked((Boolean) newValue);
		editor.putBoolean(key, (Boolean) newValue);
		editor.commit();
	}
}
