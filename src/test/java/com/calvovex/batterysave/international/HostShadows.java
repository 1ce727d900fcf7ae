/*
 * Robolectric shadows that patch two host behaviours the tests rely on: one for foreground
 * services and one for widget updates.
 */
package com.calvovex.batterysave.international;

import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowService;

/**
 * Where Robolectric, the host here, differs from Android, these shadows do Android's part; they
 * are named in robolectric.properties.
 */
public class HostShadows {

	/** Android takes id 0 as "not in the foreground" and does nothing; Robolectric throws. */
	@Implements(Service.class)
	public static class ForegroundIdZero extends ShadowService {
		@Override
		protected void startForeground(int id, Notification notification) throws Exception {
			// Any other id goes on to Robolectric's own startForeground.
			if (id != 0) {
				super.startForeground(id, notification);
			}
		}
	}

	/** Android updates every widget of the provider; Robolectric's manager leaves them as they are. */
	@Implements(AppWidgetManager.class)
	public static class UpdateByProvider extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Expands the provider into its ids and calls the id-array overload. That way a
			// provider-wide update reaches each widget ServiceTest made with createWidget and
			// reads back with getViewFor.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}
}
