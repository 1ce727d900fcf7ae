/*
 * Shows a preference screen of six checkboxes loaded from XML and copies each change into the
 * private "batterysave" SharedPreferences under the same key. onCreate must inflate the XML before
 * findViews looks the checkboxes up, and findViews must run before addListeners, which
 * dereferences them. Every change reaches onPreferenceChange, which picks the matching checkbox by
 * key and hands it to changeCheckBoxPreference to set and commit. The back key goes to
 * SettingActivity instead of the previous screen.
 */
package com.calvovex.batterysave.international;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

/**
 * 定制化省电设置Activity
 */
public class CustomSaveActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
  
    /**
     * Filled by findViews from the keys in the XML, so they are null until onCreate has run it.
     */
    private CheckBoxPreference wifi;
    private CheckBoxPreference bluetooth;
    private CheckBoxPreference gps;
    private CheckBoxPreference voice;
    private CheckBoxPreference vibration;
    private CheckBoxPreference autoupdate;
    
    /**
     * One editor for the "batterysave" file, created in onCreate and reused for every commit.
     */
    private SharedPreferences.Editor editor;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.customsave);
	editor=getSharedPreferences("batterysave", Context.MODE_PRIVATE).edit();
        findViews();
	addListeners();
    }
    
    // 返回键回到设置界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // Back starts SettingActivity with CLEAR_TOP, so an existing instance on the stack
		   // comes forward with the activities above it removed, then this one finishes. Returning
		   // true for every key also consumes keys other than back.
		   if (keyCode == KeyEvent.KEYCODE_BACK) {
		    Intent intent = new Intent(CustomSaveActivity.this,
			    SettingActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
		    finish();
		}
	return true;
    }

    private void findViews(){
		wifi=(CheckBoxPreference)findPreference("wifi");
		bluetooth=(CheckBoxPreference)findPreference("bluetooth");
		gps=(CheckBoxPreference)findPreference("gps");
		voice=(CheckBoxPreference)findPreference("voice");
		vibration=(CheckBoxPreference)findPreference("vibration");
		autoupdate=(CheckBoxPreference)findPreference("autoupdate");
    }
 
    private void addListeners(){
	wifi.setOnPreferenceChangeListener(this);
	bluetooth.setOnPreferenceChangeListener(this);
	gps.setOnPreferenceChangeListener(this);
	voice.setOnPreferenceChangeListener(this);
	vibration.setOnPreferenceChangeListener(this);
	autoupdate.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Matching is by key string; a key matching none of the six writes nothing, and returning
		// true still lets the framework accept the new value.
		if(preference.getKey().equals(wifi.getKey())){
			changeCheckBoxPreference(wifi, "wifi", newValue);
		}
		else if(preference.getKey().equals(bluetooth.getKey())){
			changeCheckBoxPreference(bluetooth, "bluetooth", newValue);
		}
		else if(preference.getKey().equals(gps.getKey())){
			changeCheckBoxPreference(gps, "gps", newValue);
		}
		else if(preference.getKey().equals(voice.getKey())){
			changeCheckBoxPreference(voice, "voice", newValue);
		}
		else if(preference.getKey().equals(vibration.getKey())){
			changeCheckBoxPreference(vibration, "vibration", newValue);
		}
		else if(preference.getKey().equals(autoupdate.getKey())){
			changeCheckBoxPreference(autoupdate, "autoupdate", newValue);
		}
	return true;
    }
    
    /*
     * @param:
     * cbp 复选框
     * key 主键
     * newValue 状态
     */
    private void changeCheckBoxPreference(CheckBoxPreference cbp, String key, Object newValue){
        // newValue is the Boolean a CheckBoxPreference reports; commit writes synchronously, so
        // the stored value is in place when this returns.
        cbp.setChecked((Boolean)newValue);
	editor.putBoolean(key, (Boolean)newValue);
	editor.commit();
    }
    
    //友盟专用
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(CustomSaveActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(CustomSaveActivity.this);
	}
}
