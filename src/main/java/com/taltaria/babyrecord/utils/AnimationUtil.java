/*
 * Slides a view vertically by its own height over 300 ms.
 */
package com.taltaria.babyrecord.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 说明：分享面板的滑入、滑出
 */
public class AnimationUtil {

	public static void showAnimation(View v) {
		// From -1 to 0: the view starts one height above its place and moves into it.
		// backAnimation does the reverse. Neither changes the view's visibility.
		v.startAnimation(slide(-1, 0));
	}

	public static void backAnimation(View v) {
		v.startAnimation(slide(0, -1));
	}

	private static Animation slide(float from, float to) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
		a.setDuration(300);
		return a;
	}
}
