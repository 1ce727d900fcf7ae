/*
 * Shows a full-screen clock that redraws once a second with the date, time, weekday and battery
 * percentage, and reacts to the charging state. onResume saves and overrides the system
 * auto-rotate and brightness mode, registers the battery receiver and reloads colors into the
 * view, and onPause undoes each of these, so the two must stay paired. The receiver updates
 * batteryValue and the charging flags that onDraw and the auto-stop logic read. It starts
 * PlayRingService to sound a tone when the battery becomes full, and leaves the clock when
 * charging ends. Touching a bottom corner either leaves or opens NightClockSetting, and this
 * activity finishes in both cases.
 */
package com.calvovex.batterysave.international;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

public class NightClockActivity extends Activity {

	/**
	 * Matches only ACTION_BATTERY_CHANGED; built once in onCreate and registered again on every
	 * onResume.
	 */
	private IntentFilter filter;
	/**
	 * Charge percentage written by the receiver and read by onDraw on the next tick; it stays 0
	 * until the first battery broadcast arrives.
	 */
	private int batteryValue;
	private NightClockView ncv;

	private SharedPreferences sp;

	/**
	 * isCharging remembers that a charging or full status was seen, so only a later drop to
	 * another status triggers auto stop; isFull makes the full tone sound once per full period.
	 */
	private boolean isCharging = false;
	private boolean isFull = false;
	/**
	 * System setting values saved in onResume and written back in onPause.
	 */
	private int oldRotation;
	private int oldBrightnessMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ncv = new NightClockView(this);
		setContentView(ncv);

		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);

		sp = getSharedPreferences("batterysave", Context.MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state
		// right away instead of waiting for the next change.
		registerReceiver(mReceiver, filter);
		ncv.onResume();
		// This changes the system-wide auto-rotate setting, not just this window, which needs
		// WRITE_SETTINGS; onPause puts it back. True lets the sensor rotate the clock; false
		// locks it to portrait.
		oldRotation = Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
		if (sp.getBoolean("nc_hori", true)) {
			setRotation(this, true);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			setRotation(this, false);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Switches the system brightness mode to manual while the clock is shown.
		oldBrightnessMode = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The stored percent becomes a 0..1 window brightness, e.g. 50 gives 0.5f; anything at or
		// under 0.1, such as 5 giving 0.05, is raised to 0.1f, which is the floor.
		lp.screenBrightness = sp.getInt("nc_screen_light", 50) / 100.0f;
		if (lp.screenBrightness <= 0.1) {
			lp.screenBrightness = 0.1f;
		}
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Pairs with the register in onResume, so each resume and pause registers and removes the
		// receiver exactly once.
		unregisterReceiver(mReceiver);
		ncv.onPause();
		// Any saved non-zero value counts as auto-rotate on, while the brightness mode is restored
		// exactly as it was read.
		setRotation(this, oldRotation != 0);
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, oldBrightnessMode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// tickRunnable reposts itself forever, so it must be removed here or it would keep running
		// and keep the view referenced after the activity is gone.
		ncv.tickHandler.removeCallbacks(ncv.tickRunnable);
	}

	/**
	 * 锁定屏幕方向或是自动转换屏幕方向 <uses-permission
	 * android:name="android.permission.WRITE_SETTINGS"></uses-permission>
	 */
	public boolean setRotation(Context context, boolean rotation) {
		// Returns whether the system setting was written; every caller here ignores the result.
		return Settings.System.putInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, rotation ? 1 : 0);
	}

	// 屏蔽物理返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key code is consumed without calling super, not only back, so no key press reaches
		// the default handling.
		return true;
	}

	// 监听屏幕方向的变化
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Percentage from level and scale by integer division, e.g. level 180 of scale 200
				// gives 90, and 1 of 3 gives 33.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);

				batteryValue = level * 100 / scale;
				int status = intent.getIntExtra("status",
						BatteryManager.BATTERY_STATUS_UNKNOWN);
				switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					isCharging = true;
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					// Full also counts as charging, so a later drop from full still triggers auto
					// stop. The tone service starts on the first full broadcast of a charge while
					// "nc_tone" is on.
					isCharging = true;
					if (!isFull && sp.getBoolean("nc_tone", true)) {
						Intent i = new Intent(NightClockActivity.this,
								PlayRingService.class);
						startService(i);
					}
					isFull = true;
					break;
				// Discharging, not charging and unknown statuses all land here. Only a device that
				// was seen charging while the clock ran leaves it on unplug, so opening the clock
				// on battery does not exit at once.
				default:
					isFull = false;
					if (isCharging) {
						isCharging = false;
						if (sp.getBoolean("nc_auto_stop", true)) {
							// Leaves only when nc_auto_stop is on; otherwise the clock stays and
							// isCharging is simply reset.
							Util.goHomePage(NightClockActivity.this, null);
							finish();
						}
					}
					break;
				}

			}
		}

	};

	/**
	 * Plays the default notification sound once on the worker thread that IntentService uses for
	 * onHandleIntent. Nothing plays when the notification stream volume is 0, and the player is
	 * released on both paths, through the completion listener when it does play.
	 */
	public static class PlayRingService extends IntentService {

		public PlayRingService() {
			super("PlayRingService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			try {
				Uri alert = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				final MediaPlayer player = new MediaPlayer();
				player.setDataSource(this, alert);
				// Looping is off, so completion comes after the one play and the listener frees
				// the player then.
				player.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						player.stop();
						player.release();
					}
				});
				final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				if (audioManager
						.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
					player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
					player.setLooping(false);
					player.prepare();
					player.start();
				} else {
					player.release();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onAttachedToWindow() {
		// From Android 4.0 on the type of an added window can no longer be changed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow()
					.setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		}
		super.onAttachedToWindow();
	}

	/**
	 * Draws the clock and the two corner buttons itself and handles their touches. Only the
	 * one-argument constructor sets up the tick, font, bitmaps and sizes, and that is the one the
	 * activity uses.
	 */
	private class NightClockView extends View {
		private int mWidth;
		private int mHeight;
		private int year;
		private int month;
		private int day;
		private int hour;
		private int minute;
		private int second;
		private int dayOfWeek;
		/**
		 * Pixel distances above and below the time baseline where the weekday and battery lines
		 * go, chosen by density and orientation.
		 */
		private int dayOfWeekOffset;
		private int valueOffset;
		/**
		 * Color resolved from BACKCOLOR in onResume.
		 */
		private int backColor;

		private Paint datePaint = new Paint();
		private Paint timePaint = new Paint();
		private StringBuilder date;
		private StringBuilder time;
		private StringBuilder value;

		/**
		 * Pressed flags set on ACTION_DOWN inside a button's rect and acted on at ACTION_UP; they
		 * also pick the pressed bitmap in onDraw.
		 */
		private boolean isStartNightClockClicked = false;
		private boolean isNightClockSettingClicked = false;

		/**
		 * Hit areas for the bottom-left leave button and bottom-right settings button, built in
		 * onSizeChanged from the view size and the bitmap sizes; null before the first layout.
		 */
		private Rect startNightClockRect;
		private Rect nightClockSettingRect;

		private Bitmap startNightClockOn;
		private Bitmap startNightClockOff;
		private Bitmap nightClockSettingOn;
		private Bitmap nightClockSettingOff;

		/**
		 * Index 0 is Sunday so that Calendar.DAY_OF_WEEK minus 1 lands on the right name.
		 */
		private final String[] DAYOFWEEK = { "SUNDAY", "MONDAY", "TUESDAY",
				"WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY" };

		/**
		 * Indexed by the integer parsed from the nc_back_color preference string, so only "0", "1"
		 * and "2" map to a color.
		 */
		private final int[] BACKCOLOR = { R.color.nc_black, R.color.nc_white,
				R.color.nc_gray };

		private Handler tickHandler;
		/**
		 * Reposts itself every 1000 ms until the activity is destroyed, so onDraw picks up the
		 * new second and the latest batteryValue.
		 */
		private Runnable tickRunnable = new Runnable() {

			@Override
			public void run() {
				postInvalidate();
				tickHandler.postDelayed(tickRunnable, 1000);
			}
		};

		public NightClockView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public NightClockView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public NightClockView(Context context) {
			super(context);

			// The Handler is created on the thread running the constructor, the activity's main
			// thread here, so each tick runs there.
			tickHandler = new Handler();
			tickHandler.post(tickRunnable);

			// init paint
			AssetManager mgr = NightClockActivity.this.getAssets();
			try {
				// Opening the asset first makes a missing font throw into the catch, and both
				// paints then keep the default typeface.
				mgr.open("NightClock.ttf");
				datePaint.setTypeface(Typeface.createFromAsset(mgr,
						"NightClock.ttf"));
				timePaint.setTypeface(Typeface.createFromAsset(mgr,
						"NightClock.ttf"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The leave button looks the same pressed or not; the settings button has both states.
			startNightClockOff = BitmapFactory.decodeResource(getResources(), R.drawable.exit);
			startNightClockOn = startNightClockOff;
			nightClockSettingOff = BitmapFactory.decodeResource(getResources(), R.drawable.setting);
			nightClockSettingOn = BitmapFactory.decodeResource(getResources(), R.drawable.setting_press);
			datePaint.setAntiAlias(true);
			timePaint.setAntiAlias(true);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Text sizes and offsets are raw pixels picked by density bucket. dayOfWeekOffset is
			// the distance above the time baseline and valueOffset the distance below it. Only high
			// density varies by orientation.
			if (dm.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
				datePaint.setTextSize(50);
				timePaint.setTextSize(120);

				// Orientation is read once here; onConfigurationChanged updates the offsets later.
				int ori = getResources().getConfiguration().orientation;
				if (ori == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
					dayOfWeekOffset = 130;
					valueOffset = 150;
				} else {// 横屏
					dayOfWeekOffset = 100;
					valueOffset = 120;
				}
			} else if (dm.densityDpi < DisplayMetrics.DENSITY_HIGH
					&& dm.densityDpi >= DisplayMetrics.DENSITY_DEFAULT) {
				// Medium density, from 160 up to but not including 240 dpi.
				datePaint.setTextSize(35);
				timePaint.setTextSize(70);
				dayOfWeekOffset = 55;
				valueOffset = 70;
			} else if (dm.densityDpi < DisplayMetrics.DENSITY_DEFAULT) {
				datePaint.setTextSize(25);
				timePaint.setTextSize(50);
				dayOfWeekOffset = 40;
				valueOffset = 50;
			}
		}

		public void onResume() {
			// Clears pressed state left over from before the pause so no button is drawn pressed
			// on return.
			isStartNightClockClicked = false;
			isNightClockSettingClicked = false;
			// The preference holds a string index, e.g. "1" selects R.color.nc_white.
			backColor = getResources().getColor(
					BACKCOLOR[Integer.parseInt(sp.getString("nc_back_color",
							"0"))]);

			int color = sp.getInt("nc_clock_color", 0xff00ff33);
			datePaint.setColor(color);
			timePaint.setColor(color);
			// A shadow with zero offset in the text's own color draws a glow around it; the date
			// gets a wider radius (40) than the time (18).
			datePaint.setShadowLayer(40, 0, 0, color);
			timePaint.setShadowLayer(18, 0, 0, color);
		}

		public void onPause() {
			// onDraw fills backColor only while there is no background drawable, so clearing it
			// keeps the configured color showing.
			if (getBackground() != null) {
				setBackgroundResource(0);
			}
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			// Mirrors the constructor's choice for the new orientation; only high density changes,
			// since lower densities use the same offsets both ways.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

				DisplayMetrics dm = getResources().getDisplayMetrics();
				if (dm.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
					dayOfWeekOffset = 100;
					valueOffset = 120;
				}
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				DisplayMetrics dm = getResources().getDisplayMetrics();
				if (dm.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
					dayOfWeekOffset = 130;
					valueOffset = 150;
				}
			}
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Zero sizes are ignored so the rects are not built from an empty view. Example: 480
			// by 800 with 64 by 64 bitmaps gives a leave rect of (0,736,64,800) and a settings
			// rect of (416,736,480,800).
			if (w > 0 && h > 0) {
				this.mWidth = w;
				this.mHeight = h;
				if (startNightClockOff != null) {
					startNightClockRect = new Rect(0, mHeight
							- startNightClockOff.getHeight(),
							startNightClockOff.getWidth(), mHeight);
				}
				if (nightClockSettingOff != null) {
					nightClockSettingRect = new Rect(mWidth
							- nightClockSettingOff.getWidth(), mHeight
							- nightClockSettingOff.getHeight(), mWidth, mHeight);
				}
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			try {
				Calendar cal = Calendar
						.getInstance(TimeZone.getDefault());
				// Without a background each frame starts by filling backColor, which wipes the
				// previous second's text.
				if (getBackground() == null) {
					canvas.drawColor(backColor);
				}
				year = cal.get(Calendar.YEAR);
				// Calendar months count from 0, hence +1; month and day are not zero padded.
				month = cal.get(Calendar.MONTH) + 1;
				day = cal.get(Calendar.DAY_OF_MONTH);
				date = new StringBuilder();
				date.append(year).append('-').append(month).append('-')
						.append(day);
				float datewidth = datePaint.measureText(date.toString());
				// Centered horizontally, e.g. width 480 and text 300 give x = 90; the cast applies
				// before the shift. The date baseline sits a fifth of the way down.
				canvas.drawText(date.toString(),
						(int) (mWidth - datewidth) >> 1, mHeight / 5, datePaint);

				hour = cal.get(Calendar.HOUR_OF_DAY);
				minute = cal.get(Calendar.MINUTE);
				second = cal.get(Calendar.SECOND);
				// Builds HH:MM:SS with two digits per field, e.g. 7, 5 and 3 become 07:05:03.
				time = new StringBuilder();
				appendTime(hour, false);
				appendTime(minute, false);
				appendTime(second, true);
				float timewidth = timePaint.measureText(time.toString());
				canvas.drawText(time.toString(),
						(int) (mWidth - timewidth) >> 1, mHeight >> 1, timePaint);

				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus 1 indexes
				// DAYOFWEEK.
				dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
				float dwwidth = datePaint.measureText(DAYOFWEEK[dayOfWeek]);
				// Right-aligns the weekday with the time's right edge: with width 480 and time 300
				// the time spans 90..390, so x = 390 - dwwidth, and it sits dayOfWeekOffset above
				// the baseline at mHeight / 2.
				canvas.drawText(DAYOFWEEK[dayOfWeek], mWidth - dwwidth
						- ((int) (mWidth - timewidth) >> 1), (mHeight >> 1)
						- dayOfWeekOffset, datePaint);

				value = new StringBuilder();
				value.append("BATTERY:").append(batteryValue).append('%');
				float valuewidth = datePaint.measureText(value.toString());
				// Same right alignment, valueOffset below the time baseline, e.g. 400 + 150 = 550
				// on an 800 pixel tall portrait high-density screen.
				canvas.drawText(value.toString(), mWidth - valuewidth
						- ((int) (mWidth - timewidth) >> 1), (mHeight >> 1)
						+ valueOffset, datePaint);
				// Buttons are drawn last so they sit over any text.
				canvas.drawBitmap(isStartNightClockClicked ? startNightClockOn
						: startNightClockOff, startNightClockRect.left,
						startNightClockRect.top, null);
				canvas.drawBitmap(
						isNightClockSettingClicked ? nightClockSettingOn
								: nightClockSettingOff,
						nightClockSettingRect.left, nightClockSettingRect.top,
						null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Appends one field to time, padding values under 10 with a leading zero and adding a
		 * colon after every field except the seconds.
		 */
		private void appendTime(int value, boolean isSecond) {
			if (value < 10) {
				time.append('0').append(value);
			} else {
				time.append(value);
			}
			if (!isSecond)
				time.append(':');
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning true for every event, ACTION_DOWN included, keeps the later ACTION_UP
			// coming to this view.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (startNightClockRect != null
						&& startNightClockRect.contains((int) event.getX(),
								(int) event.getY())) {
					isStartNightClockClicked = true;
				}
				if (nightClockSettingRect != null
						&& nightClockSettingRect.contains((int) event.getX(),
								(int) event.getY())) {
					isNightClockSettingClicked = true;
				}
				break;
			// The action fires on ACTION_UP wherever the finger lifts, as long as the press began
			// inside the button.
			case MotionEvent.ACTION_UP:
				if (isStartNightClockClicked) {
					isStartNightClockClicked = false;
					Util.goHomePage(getContext(), new String[] {
							"show_pro_flage", "" });
					finish();
				}
				if (isNightClockSettingClicked) {
					isNightClockSettingClicked = false;
					Intent i = new Intent(NightClockActivity.this,
							NightClockSetting.class);
					i.putExtra("from", NightClockActivity.class.getSimpleName());
					startActivity(i);
					// The clock finishes here; NightClockSetting starts it again on back because
					// of the from extra.
					finish();
				}
				break;
			}
			return true;
		}
	}
}
