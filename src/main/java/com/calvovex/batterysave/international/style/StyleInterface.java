/*
 * Defines a lifecycle for a style. The implementer loads image resources with the given decode
 * options, exposes them as a map from String to Integer, gives a title layout int, and looks up
 * and sets up views from a Context. Its resources are then released. The numbering in the Javadoc
 * gives the intended order of these calls.
 */
package com.calvovex.batterysave.international.style;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public interface StyleInterface {
	/**
	 * These String constants are available to implementers, but the interface never reads them
	 * itself, so any use of them as map keys is up to the implementation.
	 */
	public static final String DRAWABLEWAITTIME = "drawableWaittime";
	public static final String DRAWABLECALL2G = "drawableCall2g";
	public static final String DRAWABLECALL3G = "drawableCall3g";
	public static final String DRAWABLEWIFI = "drawableWifi";
	public static final String DRAWABLEMUSIC = "drawableMusic";
	public static final String DRAWABLEVIDEO = "drawableVideo";
	public static final String DRAWABLESTARTOFF = "drawableStartOff";
	public static final String DRAWABLESTARTON = "drawableStartOn";
	public static final String DRAWABLEPROON = "drawableproon";
	public static final String DRAWABLEPROOFF = "drawableprooff";
	public static final String DRAWABLESETTINGON = "drawablesettingon";
	public static final String DRAWABLESETTINGONFF = "drawablesettingoff";
	public static final String DRAWABLELISTVIEW = "drawableListview";

	/**
	 * 1.加载图片资源
	 * @param outMetrics 
	 */
	public void initBitmapRes(Context context, BitmapFactory.Options outMetrics);

	/**
	 * 2.获得主界面图片资源
	 * 
	 * @return
	 */
	public HashMap<String, Integer> getBitmapRes();

	/**
	 * 3.获取自定义title 布局文件
	 * 
	 * @return
	 */
	public int getLayoutId();

	/**
	 * 4.查找自定义title上的控件
	 * @param activity 
	 */
	public void findViews(Context activity);

	/**
	 * 5.初始化控件
	 */
	public void initViews();
	
	/**
	 * 6. 释放资源
	 */
	public void releaseRes();

}
