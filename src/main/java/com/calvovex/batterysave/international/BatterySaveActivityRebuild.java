/*
 * Runs the main battery-saver screen: a skin supplies the layout and switch views, and this
 * activity wires them to system settings and broadcasts. The save button flips the "issaving"
 * preference and starts BatterySaveThread. When saving turns on, that thread stores the current
 * wifi, bluetooth, GPS, ringer, sync and brightness state and then applies the user's chosen
 * targets. When saving turns off, it restores the stored state. The thread reports back through
 * the main-thread handler (OPERATE_BRIGHTNESS, then OPERATE_DONE), which applies window
 * brightness, shows a result dialog and broadcasts a widget update. Battery, power, wifi,
 * bluetooth and airplane broadcasts refresh the skin, and charging starts a self-reposting
 * animation runnable.
 */
package com.calvovex.batterysave.international;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calvovex.batterysave.international.adapter.DialogAdapter;
import com.calvovex.batterysave.international.util.DeviceTool;
import com.calvovex.batterysave.skin.SkinFactory;
import com.calvovex.batterysave.skin.SkinView;

public class BatterySaveActivityRebuild extends Activity implements Runnable,
		BatteryChangeReceiver.BatteryChangeListener, BatteryChangeReceiver.BatteryChargingListener, OnClickListener  {

	/**
	 * Listens for power connect and disconnect, wifi, bluetooth and airplane-mode broadcasts; it
	 * is registered in init and unregistered in onDestroy.
	 */
	SwitchReceiver switchReceiver;

	/**
	 * Switch views from the skin, used by index: 0 wifi, 1 bluetooth, 2 location settings, 3
	 * airplane mode, 4 brightness.
	 */
	private ImageView[] switchs;
	private ImageView battery;

	private Button setting_btn;
	private Button switch_btn;
	/**
	 * Battery receiver whose callbacks reach batteryChanged and batteryCharging on this activity.
	 */
	private BatteryChangeReceiver mReceiver;
	private IntentFilter filter;
	/**
	 * Result dialog built by the OPERATE_DONE handler and cancelled by its OK button.
	 */
	private AlertDialog batteryStateDialog;
	/**
	 * Progress dialog created by the BatterySaveThread constructor; both the worker thread and the
	 * handler check it and dismiss it.
	 */
	private ProgressDialog dialog;
	/**
	 * Private "batterysave" preferences holding "issaving", the saved snapshot "ps" and "pbs", and
	 * the user's target settings.
	 */
	private SharedPreferences pre;

	private static final int SWITCHON = 1;
	private static final int SWITCHOFF = 0;
	private static final int SWITCHUNKNOW = -1;
	/**
	 * Message codes for handler: apply brightness, or finish and show the result.
	 */
	private static final int OPERATE_BRIGHTNESS = 0;
	private static final int OPERATE_DONE = 1;

	private final int CHANGERSTATE = 0;
	/**
	 * Delay in milliseconds between charging-animation frames.
	 */
	private final int UPTIMEMILLIS = 200;

	/**
	 * Keeps the charging animation from being posted more than once; set on the first charging
	 * callback and cleared on power disconnect.
	 */
	private boolean isChargeReceive =false;

	/**
	 * Current animation frame, always 0 or 1.
	 */
	private int changeState = 0;
	/**
	 * Touch position recorded on ACTION_DOWN by SwithcOnTouch.
	 */
	private int touchX;
	private int touchY;

	private SkinView mSkinView;

	/**
	 * Screen density used to scale the result dialog from dp to pixels.
	 */
	private float density = 0;
	/**
	 * Hand-off from BatterySaveThread to the handler: -1 means automatic, otherwise a 0–1 fraction
	 * of the 0–255 setting.
	 */
	private float brightness = 0;

	private final String broadFilter = "cn.menue.batterysave.international.widget_update";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pre = this.getSharedPreferences ("batterysave"	, Context.MODE_PRIVATE); 
		SkinFactory factory = new SkinFactory();
		// The skin must supply the content view before init, because init looks up its buttons
		// with findViewById.
		mSkinView = factory.getSkinView(this);
		View view = mSkinView.getView();
		setContentView(view);
		init();
		// The night clock's leave button opens this screen with that extra.
		if (getIntent().hasExtra("show_pro_flage")) {
			new ShowProDialog(this).show();
		}
	}

	private void init() {

		setting_btn = (Button) findViewById(R.id.settings);
		switch_btn = (Button) findViewById(R.id.btn_switch);
		battery = (ImageView) findViewById(R.id.modify_image);

		battery.setOnClickListener(this);
		setting_btn.setOnClickListener(this);
		switch_btn.setOnClickListener(this);

		mReceiver = new BatteryChangeReceiver();
		switchReceiver = new SwitchReceiver();
		mReceiver.setbChargingListener(this);
		mReceiver.setbChangeListener(this);
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mfilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mfilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		mfilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		mfilter.addAction(Intent.ACTION_POWER_CONNECTED);
		// Both receivers are tied to this activity and are unregistered in onDestroy.
		this.registerReceiver(switchReceiver, mfilter);
		this.registerReceiver(mReceiver, filter);
		startService(new Intent(this, BatteryChangeService.class));

		switchs = mSkinView.getSwitchs();
		SwitchListener listener = new SwitchListener();
		SwithcOnTouch touch = new SwithcOnTouch();
		// Every switch shares one click listener and one touch listener; the touch listener
		// returns false, so the click still fires.
		for (int i = 0, len = switchs.length; i < len; i++) {
			switchs[i].setOnClickListener(listener);
			switchs[i].setOnTouchListener(touch);
		}
		density = DeviceTool.getDensity (this);
		// The button starts in the last saved on/off state; it defaults to off.
		boolean isSave = pre.getBoolean("issaving", false);
		mSkinView.setingsBtn(isSave);
		initAdmobPopupAd();
	}

	private void initAdmobPopupAd () {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes switch images so changes made outside the app show when the screen returns.
		mSkinView.updateSwitchs();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_switch:
			// The flag is inverted and committed synchronously before the thread starts, because
			// BatterySaveThread reads "issaving" to choose between applying targets and restoring.
			boolean isSave = pre.getBoolean("issaving", false);
			Editor editor = pre.edit();
			editor.putBoolean("issaving", !isSave);
			editor.commit();
			mSkinView.setingsBtn(!isSave);
			// Constructing the thread shows the progress dialog on this UI thread before run
			// begins.
			new BatterySaveThread().start();
			sendBroadcast(new Intent("cn.menue.international.updateview"));
			break;
		case R.id.settings:
			startActivity(new Intent(this, SettingActivity.class));
			break;

		default:
			break;
		}

	}

	@Override
	public void batteryChanged() {
		mSkinView.updateBattery();
	}

	@Override
	public void batteryCharging() {
		mSkinView.updateBattery();
		// Only the first charging callback starts the animation; later callbacks just refresh the
		// battery image.
		if (!isChargeReceive) {
			handler.postDelayed(this, UPTIMEMILLIS);
			isChargeReceive = true;
			mSkinView.setChargeState(false);
		}

	}

	@Override
	public void batteryDisCharging() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending animation frame so the runnable stops reposting after the activity is
		// gone.
		handler.removeCallbacks(this);
		// A failed unregister is caught and printed, so destruction continues either way.
		try {
			unregisterReceiver(mReceiver);
			unregisterReceiver(switchReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openCrossPromoteActivity(String AdType) {
	}

	/**
	 * Charging animation: alternates frames 0 and 1 every 200 ms and reposts itself until
	 * SwitchReceiver or onDestroy removes it.
	 */
	@Override
	public void run() {
		// Frames alternate 0, 1, 0, 1…: after drawing 1, changeState reaches 2 and wraps to 0.
		mSkinView.updateCharge(changeState);
		changeState++;
		if (changeState == 2) {
			changeState = 0;
		}
		// Reposts itself, so the loop runs until removeCallbacks is called for this runnable.
		handler.postDelayed(this, UPTIMEMILLIS);
	}

	/**
	 * Created when the activity is constructed on the main thread, so messages sent from
	 * BatterySaveThread are handled on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OPERATE_BRIGHTNESS:
				// -1 sets the system to automatic mode; any other value is passed as a
				// window-brightness fraction.
				if (brightness == -1){
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				} else {
					CustomSaveOperate.operateBrightness(BatterySaveActivityRebuild.this , brightness);
				}
				mSkinView.updateBrightness();
				break;
			case OPERATE_DONE:
			default:
				// The result dialog is built only while the progress dialog is still showing; the
				// widget broadcast below is sent either way.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					// The dialog is shown first, and then its window content is replaced with the
					// inflated result layout.
					batteryStateDialog = new AlertDialog.Builder(
							BatterySaveActivityRebuild.this).show();
					Window window = batteryStateDialog.getWindow();
					RelativeLayout dialog_layout = (RelativeLayout) LayoutInflater
							.from(getBaseContext()).inflate(
									R.layout.mode_result_dialog, null);
					TextView dialog_title = (TextView) dialog_layout
							.findViewById(R.id.result_dialog_title);
					ListView dialog_status = (ListView) dialog_layout
							.findViewById(R.id.result_dialog_status);
					Button ok = (Button) dialog_layout
							.findViewById(R.id.result_dialog_ok);
					dialog_title
							.setText(pre.getBoolean("issaving", false) ? R.string.alreadysave
									: R.string.unsave);
					// Label ids in display order; they are passed together with states to
					// DialogAdapter.
					int hardware[] = new int[] { R.string.wifi,
							R.string.bluetooth, R.string.gps,R.string.voiceoff, R.string.vibration,R.string.autoupdate,R.string.bglight };
					WifiManager wifiManager = (WifiManager) BatterySaveActivityRebuild.this
							.getSystemService(Context.WIFI_SERVICE);
					// State order: wifi, bluetooth, GPS, silent, vibrate, sync.
					boolean states[] = new boolean[6];
					states[0] = CustomSaveOperate
							.getWifiState(wifiManager);
					// The bluetooth check returns an int, and any nonzero value counts as on here.
					states[1] = CustomSaveOperate
							.isBluetoothEnable(BatterySaveActivityRebuild.this) != 0;
					states[2] = CustomSaveOperate.isGPSEnable (getBaseContext()); 
					states[3] = CustomSaveOperate.isSilent (getBaseContext()); 
					states[4] = CustomSaveOperate.isVibrate (getBaseContext()); 
					states[5] = CustomSaveOperate.isSyn (getBaseContext()); 
					DialogAdapter adapter = new DialogAdapter(hardware,states,getBaseContext());
					dialog_status.setAdapter(adapter);
					window.setContentView(dialog_layout);
					// The size is 300×420 dp; for example, density 2 gives 600×840 pixels.
					window.setLayout((int) (300 * density),
							(int) (420 * density));
					ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							batteryStateDialog.cancel();
						}
					});
				}
				Intent intent = new Intent();
				intent.setAction("cn.menue.batterysave.international.widget_update");
				BatterySaveActivityRebuild.this.sendBroadcast(intent);
				break;
			}
			
		}
	};

	/**
	 * True when the character at pos is '1': "101001" at pos 2 gives true. pos must be below the
	 * string length, or substring throws.
	 */
	private boolean getPreState(String s, int pos) {
		return s.substring(pos, pos + 1).equals("1");
	}

	/**
	 * Stores the flags as one digit each, in order: {true,false,true,false,false,true} becomes
	 * "101001". bright goes in "pbs", where -1 means automatic. commit writes synchronously.
	 */
	private void savePreState(SharedPreferences pre, boolean states[], int bright) {
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < states.length; i++) {
			sBuilder.append(states[i] ? 1 : 0);
		}
		Editor edit = pre.edit();
		edit.putString("ps", sBuilder.toString());
		edit.putInt("pbs", bright);
		edit.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids are the ones onMenuItemSelected handles.
		menu.add(0, 1, 0, R.string.setting).setIcon(R.drawable.setting);
		menu.add(0, 3, 1, R.string.more).setIcon(R.drawable.more);
		menu.add(0, 4, 2, R.string.rate).setIcon(R.drawable.rate);
		menu.add(0, 5, 3, R.string.feedback).setIcon(R.drawable.feedback);
		menu.add(0, 6, 4, R.string.exit).setIcon(R.drawable.exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handles ids 1, 3, 4, 5 and 6; every item still passes to the superclass afterwards.
		switch (item.getItemId()) {
		case 1:
			startSetting();
			break;
		case 3:
			// Opening a market URI throws ActivityNotFoundException when no app handles that
			// scheme; it is caught and printed.
			try {
				Uri uri = Uri.parse("market://search?q=pub:\"Sample+Publisher\"");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (android.content.ActivityNotFoundException anfe) {
				anfe.printStackTrace();
			}
			break;
		case 4:
			try {
				Uri uri = Uri
						.parse("market://details?id=" + getPackageName());
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (android.content.ActivityNotFoundException anfe) {
				anfe.printStackTrace();
			}
			break;
		case 5:
			feedback();
			break;
		case 6:
			// finish closes the screen, and System.exit then ends the whole process.
			BatterySaveActivityRebuild.this.finish();
			System.exit(0);
			break;

		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void feedback() {
		// The positive button composes the feedback mail; the negative listener is empty, so the
		// button only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle(getText(R.string.feedback))
				.setMessage(getText(R.string.feedback_info))
				.setPositiveButton(getText(R.string.feedback_send),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								feedbackSend();
							}
						})
				.setNegativeButton(getText(R.string.feedback_close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/**
	 * The body's first line is device model, SDK level and release joined by underscores, followed
	 * by the declaration text; a missing mail app is caught.
	 */
	private void feedbackSend() {
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			Uri uri = Uri.parse("mailto:feedback@app.example");
			intent.setData(uri);
			intent.putExtra("subject",
					"One Touch Battery Saver feedback");
			StringBuffer bodyBuffer = new StringBuffer();
			bodyBuffer.append(android.os.Build.MODEL).append("_");
			bodyBuffer.append(android.os.Build.VERSION.SDK).append("_");
			bodyBuffer.append(android.os.Build.VERSION.RELEASE);
			bodyBuffer.append("\n");
			bodyBuffer.append(getText(R.string.feedback_declaration));
			intent.putExtra("body", bodyBuffer.toString());
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException anfe) {
			anfe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startSetting() {
		startActivity(new Intent(this, SettingActivity.class));
	}

	/**
	 * Applies or restores settings off the UI thread; its constructor must run on the UI thread
	 * because it shows the progress dialog.
	 */
	private class BatterySaveThread extends Thread {
		public BatterySaveThread() {
			dialog = ProgressDialog.show(BatterySaveActivityRebuild.this, null,
					getResources().getString(R.string.wait), true);
			dialog.setCancelable(false);
		}

		@Override
		public void run() {
			// Becomes true when wifi or bluetooth has not yet reached its target; the dialog then
			// stays up for the delayed check below.
			boolean waitState = false;
			try {
				Looper.prepare();
				int mode = -1;
				WifiManager wifiManager = (WifiManager) BatterySaveActivityRebuild.this
						.getSystemService(Context.WIFI_SERVICE);
				AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				boolean isWifi;
				boolean isBluetooth;
				boolean isGPS = false;
				boolean soundState;
				boolean vibrate;
				boolean isautoupdate;
				// The flag was already flipped by onClick, so true means saving is being turned
				// on.
				if (pre.getBoolean("issaving", false)) {
					isWifi = wifiManager.isWifiEnabled();
					// Bluetooth counts as on when the setting string contains "1", and GPS when
					// the allowed-providers list contains "gps".
					isBluetooth = Settings.Secure.getString(
							BatterySaveActivityRebuild.this.getContentResolver(),
							Settings.Secure.BLUETOOTH_ON).contains("1");
					isGPS = Settings.Secure.getString(
							BatterySaveActivityRebuild.this.getContentResolver(),
							Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
							.contains("gps");
					// Ringer mode maps to (sound, vibrate): normal gives (on, the ringer vibrate
					// setting); silent gives (off, off); vibrate gives (off, on); anything else
					// gives (on, on).
					if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
						soundState = true;
						vibrate = mAudioManager
								.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON;
					} else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
						soundState = false;
						vibrate = false;
					} else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
						soundState = false;
						vibrate = true;
					} else {
						soundState = true;
						vibrate = true;
					}
					isautoupdate = CustomSaveOperate
							.isSynEnable(BatterySaveActivityRebuild.this) == 1;

					mode = Settings.System.getInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE);
					// Automatic brightness is folded into the -1 value that the rest of this method
					// and the brightness handler treat as "automatic".
					if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
						mode = -1;
					} else {
						// A missing brightness setting reads as 180.
						mode = Settings.System.getInt(getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS, 180);
					}

					// remember the current state so it can be restored when saving is switched off
					savePreState(pre, new boolean[] { isWifi, isBluetooth,
							isGPS, soundState, vibrate, isautoupdate }, mode);

					// The user's targets; any unset option defaults to false, which turns that
					// feature off.
					isWifi = pre.getBoolean("wifi", false);
					isBluetooth = pre.getBoolean("bluetooth", false);
					isGPS = pre.getBoolean("gps", false);
					soundState = pre.getBoolean("voice", false);
					vibrate = pre.getBoolean("vibration", false);
					isautoupdate = pre.getBoolean("autoupdate", false);
					// "al" selects automatic brightness; otherwise "lv" gives the level,
					// defaulting to 90.
					if (pre.getBoolean("al", false)) {
						mode = -1;
					} else {
						mode = pre.getInt("lv", 90);
					}

				} else {
					// Restores the snapshot; with none stored, "000000" turns everything off and
					// brightness falls back to 180.
					String ps = pre.getString("ps", "000000");
					isWifi = getPreState(ps, 0);
					isBluetooth = getPreState(ps, 1);
					isGPS = getPreState(ps, 2);
					soundState = getPreState(ps, 3);
					vibrate = getPreState(ps, 4);
					isautoupdate = getPreState(ps, 5);
					mode = pre.getInt("pbs", 180);
				}
				CustomSaveOperate.operateWifi(wifiManager, isWifi);
				CustomSaveOperate.operateBluetooth(
						BatterySaveActivityRebuild.this, isBluetooth);
				CustomSaveOperate.operateGPS(BatterySaveActivityRebuild.this,
						isGPS);
				CustomSaveOperate.operateSyn(BatterySaveActivityRebuild.this,
						isautoupdate);
				CustomSaveOperate.operateRingerMode(mAudioManager, soundState,
						vibrate);

				// The system setting is written here, and the handler then applies the same value
				// to the window on the UI thread.
				if (mode == -1) {
					Settings.System
							.putInt(getContentResolver(),
									Settings.System.SCREEN_BRIGHTNESS_MODE,
									Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
					brightness = mode;
					handler.sendEmptyMessage(OPERATE_BRIGHTNESS);
				} else {
					Settings.System
							.putInt(getContentResolver(),
									Settings.System.SCREEN_BRIGHTNESS_MODE,
									Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS, mode);
					// Converts the 0–255 level to a fraction: 90 becomes about 0.353.
					brightness = mode / 255f;
					handler.sendEmptyMessage(OPERATE_BRIGHTNESS);
				}

				// XOR is true when the state just applied and the current radio state differ, meaning
				// the radio has not yet reached that state and the progress dialog should stay up.
				boolean btChange = isBluetooth
						^ CustomSaveOperate
								.isBluetooth(BatterySaveActivityRebuild.this
										.getBaseContext());
				boolean wifiChange = isWifi
						^ CustomSaveOperate.getWifiState(wifiManager);
				if (wifiChange || btChange) {
					waitState = true;
				}
				// When both radios already match, completion is reported immediately.
				if (!waitState) {
					handler.sendEmptyMessage(OPERATE_DONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				// The dialog is also dismissed after an exception, because waitState is still
				// false then.
				if (!waitState) {
					dialog.dismiss();
				}
			}
			try {
				// After 3 seconds, a dialog still showing means the wait path was taken, so
				// completion is reported now.
				Thread.sleep(3000);
				if (dialog.isShowing() ) {
					handler.sendEmptyMessage(OPERATE_DONE);
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Click handling per switch index; wifi and bluetooth toggle the current state directly.
	 */
	class SwitchListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == switchs[0]) {
				WifiManager wifiManager = (WifiManager) BatterySaveActivityRebuild.this
						.getSystemService(Context.WIFI_SERVICE);
				boolean isOpen = CustomSaveOperate.getWifiState (wifiManager);
				CustomSaveOperate.operateWifi (wifiManager, !isOpen);
				// Stays disabled until SwitchReceiver sees wifi reach enabled or disabled.
				v.setEnabled(false);
			} else if (v == switchs[1]) {
				// Here only a value of 1 counts as on.
				boolean isOpen = CustomSaveOperate.isBluetoothEnable(BatterySaveActivityRebuild.this) == 1;
				CustomSaveOperate.operateBluetooth(BatterySaveActivityRebuild.this,
						!isOpen);
				v.setEnabled(false);
			}
			if (v == switchs[2]) {
				// Location is not toggled; the system location settings screen is opened instead.
				startActivity (new Intent ("android.settings.LOCATION_SOURCE_SETTINGS"));
			}
			if (v == switchs[3]) {
				boolean isOpen = CustomSaveOperate.isFlyModen (BatterySaveActivityRebuild.this.getBaseContext());
				CustomSaveOperate.setAirplaneMode(BatterySaveActivityRebuild.this.getBaseContext(),!isOpen);
			}
			if (v == switchs[4]) {
				// Brightness steps up by 64 and wraps past 255 to -1 (automatic): 128 becomes 192,
				// and 192 becomes 256, which turns into -1.
				int b = CustomSaveOperate.getBrightState (BatterySaveActivityRebuild.this.getBaseContext());
				b = b + 64;
				if (b > 255){
					b = -1;
				}
				// The handler is created on the UI thread, so the change runs there once this
				// click returns.
				new MyHandler (b).sendEmptyMessage (0);
			}
		}

	}
	/**
	 * Carries the target brightness value b; handleMessage ignores the message contents.
	 */
	class MyHandler extends Handler {
		int b;
		public MyHandler (int b) {
			this.b = b;
		} 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CustomSaveOperate.setScreenLight (BatterySaveActivityRebuild.this,b);
			mSkinView.updateBrightness();
		}
	}
	/**
	 * On ACTION_UP, reports a wifi or bluetooth tap to the skin only if the finger is released
	 * inside the view.
	 */
	class SwithcOnTouch implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				break;

			case MotionEvent.ACTION_UP:
				int relativeX = (int) event.getX();
				int relativeY = (int) event.getY();
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				Rect r = new Rect(location[0], location[1], location[0]
						+ v.getWidth(), location[1] + v.getHeight());
				// Event coordinates are relative to the view, so they are offset by its screen
				// location before testing against the screen rectangle.
				if (r.contains(location[0] + relativeX, location[1] + relativeY)) {
					if (v == switchs[1]) {
						mSkinView.clickBluetooth(v,0);
					} else if (v == switchs[0]) {
						mSkinView.clickWifi(v,0);
					}
				}
				break;
			}
			return false;
		}
	}

	class SwitchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On unplug, the animation stops, frame 3 is drawn and the guard resets, so the next
			// charging callback restarts it.
			if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
				mSkinView.setChargeState(true);
				BatterySaveActivityRebuild.this.handler
						.removeCallbacks(BatterySaveActivityRebuild.this);
				mSkinView.updateCharge(3);
				isChargeReceive = false;
			} else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
				mSkinView.setChargeState(false);
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent
					.getAction())) {
				switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR)) {
				// Only the final on and off states refresh and re-enable the switch; intermediate
				// states are ignored.
				case BluetoothAdapter.STATE_ON:
					mSkinView.updateSwitchs();
					switchs[1].setEnabled(true);
					break;
				case BluetoothAdapter.STATE_OFF:
					mSkinView.updateSwitchs();
					switchs[1].setEnabled(true);
					break;
				}
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent
					.getAction())) {
				switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN)) {
				// Mirrors bluetooth: the wifi switch disabled by a click is re-enabled once wifi
				// reaches a final state.
				case WifiManager.WIFI_STATE_ENABLED:
					switchs[0].setEnabled(true);
					mSkinView.updateSwitchs();
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					mSkinView.updateSwitchs();
					switchs[0].setEnabled(true);
					break;
				}
			} else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent
					.getAction())) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					// The extra is a boolean: off (0) re-enables the bluetooth switch and on (1)
					// disables it.
					int state = extras.getBoolean("state") ? 1 : 0;
					Log.e("111", "飞行模式状态 1为开启状态，0为关闭状态 airState==" + state);
					switch (state) {
					case 0:
						switchs[1].setEnabled(true);
						break;

					case 1:
						switchs[1].setEnabled(false);
						break;
					}
				}
				// Switches are refreshed on any airplane change, even without extras.
				mSkinView.updateSwitchs();

			}
		}

	}
}
