/*
 * Keeps one ongoing notification, id 1, showing a save mode text, a time text and a battery icon;
 * tapping it opens BatterySaveActivityRebuild. The setters mark it dirty only when a value really
 * changes, and showNoti rebuilds and posts it only while it is dirty, so showNoti can be called
 * often at little cost. The constructor posts it once.
 */
package com.calvovex.batterysave.international;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class NotiManager {
	private Context context;
	private String saveModel="";
	private String time="";
	private int iconId;
	/**
	 * Starts true so the first showNoti posts; cancelNoti sets it again so the next showNoti
	 * reposts after a cancel.
	 */
	private boolean isNotiChanged = true;
	private NotificationManager nm;
	private Notification notification;
	private PendingIntent pt;

	private static final int NOTI_ID = 1;

	public NotiManager(Context context, String saveModel, String time,
			int iconId) {
		this.context = context;
		this.saveModel = saveModel;
		this.time = time;
		this.iconId = iconId;

		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent i = new Intent(context,BatterySaveActivityRebuild.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pt = PendingIntent.getActivity(context, 0, i, 0);
		
		notification = new Notification(R.drawable.icon, context
				.getResources().getText(R.string.app_name), System
				.currentTimeMillis());
		// Clearing notifications does not remove it; cancelNoti is the way to take it down.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.contentIntent = pt;
		
		showNoti();
	}

	public String getSaveModel() {
		return saveModel;
	}

	public void setSaveModel(String saveModel) {
		if (!this.saveModel.equals(saveModel)) {
			this.saveModel = saveModel;
			this.isNotiChanged = true;
		}
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		if (!this.time.equals(time)) {
			this.time = time;

			this.isNotiChanged = true;
		}
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		if (this.iconId != iconId) {
			this.iconId = iconId;
			this.isNotiChanged = true;
		}
	}

	public void cancelNoti() {
		this.isNotiChanged = true;
		nm.cancel(NOTI_ID);
	}

	public void showNoti() {
		try {
			if (isNotiChanged) {
				this.isNotiChanged = false;
				// A fresh RemoteViews on each rebuild, filled from the current fields.
				notification.contentView = new RemoteViews(
						context.getPackageName(), R.layout.noti_value);

				notification.contentView.setTextViewText(R.id.tv_save_model, saveModel);
				notification.contentView.setTextViewText(R.id.tv_time, time);
				notification.icon = iconId;
				notification.contentView.setImageViewResource(R.id.iv_batteryvalue_icon, iconId);
				nm.notify(NOTI_ID, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
