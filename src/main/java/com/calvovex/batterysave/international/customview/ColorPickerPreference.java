/*
 * Preference that picks the night clock's text colour from a fixed list in an AlertDialog. It
 * writes the choice straight to shared preferences, bypassing Preference's own persistence.
 */
package com.calvovex.batterysave.international.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.calvovex.batterysave.international.R;

/**
 * Night clock colour: a click offers the clock colours, and the one chosen is stored as an ARGB
 * int under "nc_clock_color" in "batterysave", where NightClockActivity reads it. Cancelling keeps
 * the old colour.
 */
public class ColorPickerPreference extends Preference {

	/** The first is the clock's default colour. */
	public static final int[] COLORS = { 0xff00ff33, 0xffff3333, 0xff3399ff,
			0xffffff33, 0xffff9900, 0xffcc66ff, 0xffffffff };

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClick() {
		// Final so the click listener can still use it after onClick returns.
		final SharedPreferences sp = getContext().getSharedPreferences(
				"batterysave", Context.MODE_PRIVATE);
		// Each colour is listed by its ARGB code, written in that colour.
		CharSequence[] items = new CharSequence[COLORS.length];
		for (int i = 0; i < COLORS.length; i++) {
			// %08X prints all eight hex digits, alpha included; 0xffff3333 shows as #FFFF3333.
			SpannableString item = new SpannableString(String.format("#%08X", COLORS[i]));
			item.setSpan(new ForegroundColorSpan(COLORS[i]), 0, item.length(), 0);
			items[i] = item;
		}
		new AlertDialog.Builder(getContext())
				.setTitle(getTitle())
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the list position, and the items were built in COLORS order, so
						// it indexes COLORS directly; NightClockTest picks item 2 and expects
						// COLORS[2]. commit writes before the dialog closes.
						sp.edit().putInt("nc_clock_color", COLORS[which]).commit();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
