/*
 * A GridView that cannot take focus and, inside a list row, reports its full content height.
 */
package com.taltaria.babyrecord.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 说明：列表行里的照片格子：量出全部行的高度，不抢行的点击
 */
public class PhotoGridView extends GridView {
	public PhotoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets GridView measure every row; >> 2 keeps the size within the
		// bits a MeasureSpec holds.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
