/*
 * Static helpers that turn an estimate in minutes (base × bhv × current health, rounded) into hour
 * and minute text, and that open the main activity in a new task.
 */
package com.calvovex.batterysave.international;

import android.content.Context;
import android.content.Intent;

import java.util.Locale;

public class Util {
	public static String getLeftTime(float curHealth,int base,float bhv,int i){
		// E.g. base 600, bhv 0.8 and health 0.5 give 240 minutes, which is 4 hours and 0 minutes;
		// minutes are not zero-padded, so flag 1 gives "4:0".
		int batteryScale = Math.round(base * bhv * curHealth);
		int hours = batteryScale / 60;
		int min = batteryScale % 60;
		String s_min = String.valueOf(min);
		String s_hour = String.valueOf(hours);
		StringBuffer sb = new StringBuffer();
		// Flag 1 yields "h:m", -1 a spaced hr/min text, and any other flag an empty string.
		if(i==1){
			sb.append(s_hour).append(":").append(s_min);
		}else if(i==-1){
			sb.append(" ").append(s_hour).append(" ").append("hr").append("  ").append(s_min).append(" ").append("min");
		}
		return sb.toString();
	}
	public static String getLeftTimeInLanguage(float curHealth,int base,float bhv){
		int batteryScale = Math.round(base * bhv * curHealth);
		int hours = batteryScale / 60;
		int min = batteryScale % 60;
		return formatTime(String.valueOf(hours), String.valueOf(min));
	}
	
	public static String formatTime(String hour,String min){
		// Chinese, English and Japanese get their own unit words; any other language falls back to
		// the short hr/min form.
		String language = Locale.getDefault().getLanguage();
		if("zh".equals(language)){
			return hour+" 小时 "+min+" 分钟 ";
		}else if("en".equals(language)){
			return hour+" hours "+min+" minutes";
		}else if("ja".equals(language)){
			return hour+" 時間 "+min+" 分 ";
		}
		return hour+" hr "+min+" min";
	}
	
	/**
	 * Opens the main screen; keyValue, when given, holds pairs (key, value, ...) put on it as
	 * string extras.
	 */
	public static void goHomePage(Context context,String[] keyValue){
		Intent intent = new Intent(context, BatterySaveActivityRebuild.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (keyValue != null) {
			// A trailing key without a value is skipped.
			for (int i = 0; i + 1 < keyValue.length; i += 2) {
				intent.putExtra(keyValue[i], keyValue[i + 1]);
			}
		}
		context.startActivity(intent);
	}
	
}
