/*
 * Supplies a concrete skin. It inflates the first_skin layout and relies on SkinView.init to find
 * the shared widgets. It then fills in the skin-specific images for the switch row, brightness,
 * use-time icons, list background and settings button. The switch and brightness images are chosen
 * from live device state read through CustomSaveOperate.
 */
package com.calvovex.batterysave.skin;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.calvovex.batterysave.international.CustomSaveOperate;
import com.calvovex.batterysave.international.R;

public class FirstSkin extends SkinView {

	private Context context;

	public FirstSkin(Context context) {
		this.context = context;
		// pre must be set here because getView calls init, which reads "bv" and "bhv" from it
		// through updateBattery and getUseTimes.
		pre=this.context.getSharedPreferences("batterysave", Context.MODE_PRIVATE);
	}

	@Override
	public View getView() {
		view = LayoutInflater.from(context)
				.inflate(R.layout.first_skin, null);
		// view must be assigned before init, which finds every child through it.
		init();
		return view;
	}

	@Override
	public void updateSwitchs() {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// This skin treats switchViews index 0 as wifi, 1 as bluetooth, 2 as GPS, 3 as airplane
		// and 4 as brightness.
		if (CustomSaveOperate.getWifiState(wm)) {
			switchViews[0].setImageResource(R.drawable.wifi_on);
		} else {
			switchViews[0].setImageResource(R.drawable.wifi);
		}
		// Bluetooth shows as on only when isBluetoothEnable is non-zero and fly mode is off. If
		// either condition fails, the plain bluetooth image is used.
		if (CustomSaveOperate.isBluetoothEnable(context) == 0) {
			switchViews[1].setImageResource(R.drawable.bluetooth);
		} else if (!CustomSaveOperate.isFlyModen(context)) {
			switchViews[1].setImageResource(R.drawable.bluetooth_on);
		} else {
			switchViews[1].setImageResource(R.drawable.bluetooth);
		}
		if (CustomSaveOperate.isGPSEnable(context)) {
			switchViews[2].setImageResource(R.drawable.gps_on);
		} else {
			switchViews[2].setImageResource(R.drawable.gps);
		}
		if (!CustomSaveOperate.isFlyModen(context)) {
			switchViews[3].setImageResource(R.drawable.airpalne);
		} else {
			switchViews[3].setImageResource(R.drawable.airpalne_on);
		}
	}

	/**
	 * 获取textview图标资源、分别代表等待、通话2g、通话3g、上网、音乐、视频
	 * 
	 * @return
	 */
	@Override
	public int[] getListImageRes() {
		int[] res = { R.drawable.wait_default, R.drawable.call2g_default,
				R.drawable.call3g_default, R.drawable.web_default,
				R.drawable.music_default, R.drawable.video_default };
		return res;
	}

	@Override
	public void updateCharge(int res) {
	}

	@Override
	public int getBatteryOut() {
		return R.drawable.icon;
	}

	@Override
	public int getBatteryIn() {
		return R.drawable.icon;
	}

	@Override
	public void setListViewDetail() {
		useAdapter.setBackGound(R.drawable.listview_item_back_default);
	}

	@Override
	public void setingsBtn(boolean isOpen) {
		if (isOpen) {
			btn_switch.setBackgroundResource(R.drawable.button_on);
		}else{
			btn_switch.setBackgroundResource(R.drawable.button_off);
		}
	}

	@Override
	public void updateBrightness() {
		int brightness = CustomSaveOperate.getBrightState(view.getContext());
		// Integer levels split as follows: negative gives brightness_a, 0 to 76 gives brightness0,
		// 77 to 127 gives brightness1, 128 to 229 gives brightness2, and 230 or more gives
		// brightness3. For example, 100 lands on brightness1.
		if (brightness < 0) {
			switchViews[4].setImageResource(R.drawable.brightness_a);
		} else if (brightness <= 76.5) {
			switchViews[4].setImageResource(R.drawable.brightness0);
		} else if (brightness < 127.5 && brightness > 76.5) {
			switchViews[4].setImageResource(R.drawable.brightness1);
		} else if (brightness >= 127.5 && brightness < 229.5) {
			switchViews[4].setImageResource(R.drawable.brightness2);
		} else if (brightness > 229.5) {
			switchViews[4].setImageResource(R.drawable.brightness3);
		}
	}
	
	@Override
	public void clickWifi(View view, int status) {
		// Only status 0 changes the image; any other status leaves the view as it is.
		switch (status) {
		case 0:
			((ImageView) view).setImageResource(R.drawable.wif01i);
			break;
		}
		
	}

	@Override
	public void clickBluetooth(View view, int status) {
		switch (status) {
		case 0:
			if (!CustomSaveOperate.isFlyModen(context)) {
				((ImageView) view).setImageResource(R.drawable.bluetooth01);
			}
			break;
		}
	}
}
