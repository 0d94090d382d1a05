/*
 * Converts dp to pixels using screen density, rounded to nearest: 10 dp at density 1.5 gives 15.
 */
package com.taltaria.babyrecord.utils;

import android.content.Context;

/**
 * 说明：屏幕尺寸换算
 */
public class PhoneUtils {
	public static int dipToPixels(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
