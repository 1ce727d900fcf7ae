/*
 * Returns a new FirstSkin on every call, whatever the Context.
 */
package com.calvovex.batterysave.skin;

import android.content.Context;

public class SkinFactory {
	public SkinView getSkinView(Context context) {
		return new FirstSkin(context);
	}
}
