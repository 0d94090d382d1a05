/*
 * When the finger lifts, the scroll is animated to screen 0 or 1, whichever is nearer, after the
 * normal scroll handling.
 */
package com.taltaria.babyrecord.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 说明：两屏的横向栏，松手后停在较近的一屏
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {
	public HorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 功能：滑到第 screen 屏（0 或 1） */
	public void scrollToScreen(int screen) {
		smoothScrollTo(screen * getWidth(), 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// With width 400 and scrollX 250, 500 > 400, so it settles on screen 1.
			scrollToScreen(getScrollX() * 2 > getWidth() ? 1 : 0);
		}
		return handled;
	}
}
