/*
 * Shows one of two dialog-style screens, chosen by the integer extra "position": 2 opens an editor
 * for the battery health factor, and 3 shows a static explanation text. The factor is stored as
 * float "bhv" in the "batterysave" preferences. It is loaded into a 0–100 slider and, when OK is
 * pressed, written back as progress/100, followed by a toast and a broadcast. Analytics session
 * timing follows the activity's pause and resume.
 */
package com.calvovex.batterysave.international;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class SettingDialogActivity extends Activity implements View.OnClickListener {
	/**
	 * Set from the "position" extra; any value other than 2 or 3, or missing extras, leaves the
	 * screen with no content view.
	 */
	private int pos;
	private TextView healthDetail;
	private TextView healthDegree;
	private Button ok;
	private Button cancel;
	private SeekBar value;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle b = getIntent().getExtras();
		if(b!=null){
			pos = b.getInt("position");
			switch(pos){
			case 2:
				initBatteryHealth();
				break;
			case 3:
				initHealthDetail();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the health editor layout wires these buttons, so setValue runs only after
		// initBatteryHealth has set value.
		if(v.getId() == R.id.btn_ok){
			setValue();
			finish();
		}else if(v.getId()==R.id.btn_cancel){
			finish();
		}
	}
	
	private void initHealthDetail() {
		setContentView(R.layout.healthdetail);
		healthDetail = (TextView) findViewById(R.id.healthdetail);
		String str1 = getResources().getString(R.string.healthdetail1);
		String str2 = getResources().getString(R.string.healthdetail2);
		healthDetail.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+str1+"<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+str2));
	}

	private void initBatteryHealth() {
		setContentView(R.layout.batteryhealth);
		healthDegree= (TextView) findViewById(R.id.health_degree);
		value = (SeekBar) findViewById(R.id.health_degree_value);
		// The stored fraction is scaled by 100, e.g. 0.5 gives the label "50.0%" and progress 50;
		// the default 1.0 gives 100.
		float temp = getValue()*100;
		healthDegree.setText(temp+"%");
		value.setProgress((int)temp);
		value.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// While dragging, the label shows the integer progress, without the decimal shown
				// on open.
				healthDegree.setText(progress+"%");
			}
		});
		ok = (Button) findViewById(R.id.btn_ok);
		ok.setOnClickListener(this);
		cancel=(Button) findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(this);
	}
	
	private float getValue(){
		SharedPreferences setting = getSharedPreferences("batterysave", MODE_PRIVATE);
		return setting.getFloat("bhv", 1.0f);
	}
	
	private void setValue(){
		SharedPreferences.Editor editor = getSharedPreferences("batterysave", MODE_PRIVATE).edit();
		// Progress 72 is stored as 0.72, the same scale getValue reads; commit writes the value
		// before the broadcast is sent.
		float temp = value.getProgress()/100.0f;
		editor.putFloat("bhv", temp);
		editor.commit();
		Toast.makeText(this, getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
		sendBroadcast(new Intent("cn.menue.international.shownotification"));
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
}
