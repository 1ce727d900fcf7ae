/*
 * Minutes left are health times percent times minutes per percent, split into hours and minutes
 * and worded for the default locale or a numeric style. Tests change the default locale, so it is
 * restored after each one.
 */
package com.calvovex.batterysave.international;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

public class UtilTest {

	private final Locale before = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(before);
	}

	@Test
	public void timesAreWrittenInTheDefaultLanguage() {
		Locale.setDefault(Locale.ENGLISH);
		// 10 % at 21 min a percent and half health: 105 min
		assertEquals("1 hours 45 minutes", Util.getLeftTimeInLanguage(0.5f, 10, 21f));
		Locale.setDefault(Locale.CHINESE);
		assertEquals("1 小时 45 分钟 ", Util.formatTime("1", "45"));
		Locale.setDefault(Locale.JAPANESE);
		assertEquals("1 時間 45 分 ", Util.formatTime("1", "45"));
		Locale.setDefault(Locale.GERMAN);
		assertEquals("1 hr 45 min", Util.formatTime("1", "45"));
	}

	@Test
	public void leftTimeScalesByHealthAndFormatsByStyle() {
		// 100 % at 4 min a percent and 75 % health: 300 min
		assertEquals(" 5 hr  0 min", Util.getLeftTime(0.75f, 100, 4f, -1));
		// Style -1 pads the numbers and uses short units, style 1 gives unpadded hours:minutes,
		// and style 0 gives an empty string.
		assertEquals("5:0", Util.getLeftTime(0.75f, 100, 4f, 1));
		assertEquals("", Util.getLeftTime(0.75f, 100, 4f, 0));
	}
}
