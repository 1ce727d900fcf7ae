/*
 * Holds the shared widgets and refresh logic for a skin, while subclasses choose the images. A
 * subclass sets pre and view, then calls init. init finds the battery image, percent text,
 * ViewPager and settings button, inflates the switch row and the charge-state row as two pages,
 * builds the use-time grid and runs updateViews. updateBattery redraws from the stored "bv" level
 * and "bhv" health. setChargeState flips between the pages and resets the charge-state images.
 */
package com.calvovex.batterysave.skin;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvovex.batterysave.international.R;
import com.calvovex.batterysave.international.Util;
import com.calvovex.batterysave.international.adapter.PageAdapter;
import com.calvovex.batterysave.international.adapter.UseTimeAdapter;
import com.calvovex.batterysave.international.batteryview.CuttingImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Apart from pre and view, every protected field is filled by init, so the other methods assume
 * init has already run.
 */
public abstract class SkinView {
	/** 中间电池图片 */
	protected ImageView modify_image;

	/** 中间的电量数字 */
	protected TextView battery_percent;

	/** ViewPager 中的自定义开关布局和充电状态布局 */
	protected LinearLayout switchs, lights;

	/** 切换界面的ViewPager */
	protected ViewPager viewPager;

	/** 使用的开关的集合 */
	protected ImageView[] switchViews;

	/** 电池视图 */
	protected Bitmap bitmap;

	/** 使用时间的GridView */
	protected GridView useTime;

	/** 使用时间GridView的适配器 */
	protected UseTimeAdapter useAdapter;

	/** 皮肤对应的布局 */
	protected View view;

	/** 设置按钮 */
	protected Button btn_switch;

	/**
	 * 获取电池外部图标
	 * 
	 * @return
	 */
	public abstract int getBatteryOut();

	/**
	 * 获取电池内部图标
	 * 
	 * @return
	 */
	public abstract int getBatteryIn();

	/************************************************************************
	 * 自定义开关点击 图片的切换事件
	 ************************************************************************/

	/**
	 * wifi 按钮的图片切换
	 * 
	 * @param view
	 */
	public abstract void clickWifi(View view, int status);

	/**
	 * 蓝牙按钮图片的切换
	 * 
	 * @param view
	 */
	public abstract void clickBluetooth(View view, int status);

	/************************************************************************/

	/**
	 * 获取 用户界面显示 textview图标资源 分别代表等待、通话2g、通话3g、上网、音乐、视频
	 */
	public abstract int[] getListImageRes();

	/**
	 * 获取view对象， 就是皮肤对应的布局文件
	 * 
	 */
	public abstract View getView();

	/**
	 * 更改充电时左边的图标
	 * 
	 * @param res
	 */
	public abstract void updateCharge(int res);

	/**
	 * 更新使用gridview的界面
	 */
	public abstract void setListViewDetail();

	/**
	 * 更新自定义开关中 wifi、蓝牙、GPS、飞行模式等图片 亮度另外处理 其他状态由switchViews=new
	 * ImageView[]{wifi,bluetooth,gps,airPlane}
	 */
	public abstract void updateSwitchs();

	/**
	 * 更新设置按钮
	 */
	public abstract void setingsBtn(boolean isOpen);

	/**
	 * 更新亮度图
	 */
	public abstract void updateBrightness();

	@SuppressWarnings("deprecation")
	public void updateBattery() {
		// A missing "bv" counts as 100, so a full battery is shown until a level is stored.
		int newValue = pre.getInt("bv", 100);
		modify_image = (ImageView) view.findViewById(R.id.modify_image);
		// The level becomes a fraction for the drawn cycle; for example, 65 gives 0.65.
		bitmap = CuttingImage.getCycle(view.getContext(), newValue / 100.0f);
		modify_image.setImageBitmap(bitmap);
		battery_percent.setText(String.valueOf(newValue));
		useAdapter.setData(getUseTimes());

		Resources r = view.getContext().getResources();
		// The charge-state row alternates its children: indices 0, 2 and 4 are the three stage
		// texts, and 1 and 3 are the arrows between them.
		TextView[] light = new TextView[3];
		ImageView[] right = new ImageView[2];
		light[0] = (TextView) lights.getChildAt(0);
		light[1] = (TextView) lights.getChildAt(2);
		light[2] = (TextView) lights.getChildAt(4);
		right[0] = (ImageView) lights.getChildAt(1);
		right[1] = (ImageView) lights.getChildAt(3);

		// The lit stages grow with the level. Below 80, only the first is lit; from 80 to 99, the
		// first two and the first arrow; at 100 or more, all three and both arrows. For 85, the
		// first two stages get light_h and lianxu_h and right[0] gets arrows_h. Nothing here
		// switches a stage back to its plain image; setChargeState(true) does that.
		if (newValue < 80) {
			light[0].setCompoundDrawablesWithIntrinsicBounds(null, r
					.getDrawable(R.drawable.light_h), null, null);
		} else if (80 <= newValue && newValue < 100) {
			light[0].setCompoundDrawablesWithIntrinsicBounds(null, r
					.getDrawable(R.drawable.light_h), null, null);
			light[1].setCompoundDrawablesWithIntrinsicBounds(null, r
					.getDrawable(R.drawable.lianxu_h), null, null);
			right[0].setImageResource(R.drawable.arrows_h);

		} else {
			light[0].setCompoundDrawablesWithIntrinsicBounds(null, r
					.getDrawable(R.drawable.light_h), null, null);
			light[1].setCompoundDrawablesWithIntrinsicBounds(null, r
					.getDrawable(R.drawable.lianxu_h), null, null);
			light[2].setCompoundDrawablesWithIntrinsicBounds(null, r
					.getDrawable(R.drawable.juanliu_h), null, null);
			right[1].setImageResource(R.drawable.arrows_h);
			right[0].setImageResource(R.drawable.arrows_h);

		}

	}

	public void init() {

		/** 电池布局 */
		modify_image = (ImageView) view.findViewById(R.id.modify_image);
		/** 电量显示 */
		battery_percent = (TextView) view.findViewById(R.id.battery_percent);
		/** 自定义开关 */
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);

		btn_switch = (Button) view.findViewById(R.id.btn_switch);

		// Both rows are inflated with no parent because the ViewPager adapter hosts them as page 0
		// and page 1.
		switchs = (LinearLayout) LayoutInflater.from(
				view.getContext()).inflate(R.layout.switchs, null);
		lights = (LinearLayout) LayoutInflater.from(
				view.getContext()).inflate(R.layout.charge_state, null);

		// Every child of the switchs layout is cast to ImageView, so a child of any other type
		// would throw ClassCastException here.
		switchViews = new ImageView[switchs.getChildCount()];
		int len = switchs.getChildCount();
		for (int i = 0; i < len; i++) {
			switchViews[i] = (ImageView) switchs.getChildAt(i);
		}

		List<View> views = new ArrayList<View>();
		views.add(switchs);
		views.add(lights);
		PageAdapter adapter = new PageAdapter(views);
		viewPager.setAdapter(adapter);

		useTime = (GridView) view.findViewById(R.id.usetime_state);
		String[] times = getUseTimes();
		// The adapter must exist before updateViews below, because updateBattery calls
		// useAdapter.setData.
		useAdapter = new UseTimeAdapter(view.getContext(), getListImageRes(),
				times);
		useTime.setAdapter(useAdapter);

		updateViews();
		setListViewDetail();
	}

	/**
	 * The six use times for the stored "bv" and "bhv", in the order of getListImageRes.
	 */
	private String[] getUseTimes() {
		// Each of the six slots calls Util.getLeftTime with the same health (default 1.0), the
		// same level (default 100) and a per-slot float. The slot order must therefore match
		// getListImageRes.
		String[] times = new String[6];
		float health = pre.getFloat("bhv", 1.0f);
		int newValue = pre.getInt("bv", 100);
		times[0] = Util
				.getLeftTime(health, newValue, 210.0f, -1);
		times[1] = Util
				.getLeftTime(health, newValue, 4.0f, -1);
		times[2] = Util
				.getLeftTime(health, newValue, 2.5f, -1);
		times[3] = Util
				.getLeftTime(health, newValue, 6.1f, -1);
		times[4] = Util
				.getLeftTime(health, newValue, 3.2f, -1);
		times[5] = Util
				.getLeftTime(health, newValue, 6.1f, -1);
		return times;
	}

	/**
	 * 更新界面显示
	 */
	public void updateViews() {
		updateBattery();
		updateSwitchs();
		updateBrightness();
		setListViewDetail();
	}
	
	/**
	 * This is not set in this class; each subclass constructor must assign it before init runs.
	 */
	protected SharedPreferences pre;

	public ImageView[] getSwitchs() {
		// Returns the field itself, so the caller holds the skin's own switch views.
		return switchViews;
	}

	@SuppressWarnings("deprecation")
	public void setChargeState(boolean isCharge) {
		// When charging, page 0 (the switch row) is shown and the charge-state stages and arrows
		// are reset to their plain images. When not charging, page 1 (the charge-state row) is
		// shown and its images are left untouched.
		if (isCharge) {
			viewPager.setCurrentItem(0);
			Resources r = view.getContext().getResources();
			TextView[] light = new TextView[3];
			ImageView[] right = new ImageView[2];
			light[0] = (TextView) lights.getChildAt(0);
			light[1] = (TextView) lights.getChildAt(2);
			light[2] = (TextView) lights.getChildAt(4);
			right[0] = (ImageView) lights.getChildAt(1);
			right[1] = (ImageView) lights.getChildAt(3);
			light[0].setCompoundDrawablesWithIntrinsicBounds(null, r
					.getDrawable(R.drawable.light), null, null);
			light[1].setCompoundDrawablesWithIntrinsicBounds(null, r
					.getDrawable(R.drawable.goon), null, null);
			light[2].setCompoundDrawablesWithIntrinsicBounds(null, r
					.getDrawable(R.drawable.juanliu), null, null);
			right[1].setImageResource(R.drawable.arrows);
			right[0].setImageResource(R.drawable.arrows);

		} else {
			viewPager.setCurrentItem(1);
		}
	}

}
