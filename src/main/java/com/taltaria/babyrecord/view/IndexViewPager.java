/*
 * A ViewPager with unchanged behaviour whose constructors only pass through.
 */
package com.taltaria.babyrecord.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 说明：添加记录的分页（随手记、第一次、成长单），可滑动
 */
public class IndexViewPager extends ViewPager {
	public IndexViewPager(Context context) {
		super(context);
	}

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
