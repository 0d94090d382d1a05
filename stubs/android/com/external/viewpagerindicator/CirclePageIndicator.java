// Stand-in for ViewPagerIndicator's CirclePageIndicator: one dot per page, the current page's dot filled.
package com.external.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mPager;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius and white colour are fixed; ViewPagerIndicator takes them from style attributes.
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(mRadius / 3);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// No adapter check here; ViewPagerIndicator throws IllegalStateException when the pager
		// has no adapter.
		mPager = view;
		view.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				resolveSize((int) (4 * mRadius) + getPaddingTop() + getPaddingBottom(), heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = mPager == null ? 0 : mPager.getAdapter().getCount();
		float x = getWidth() / 2f - (n - 1) * 1.5f * mRadius, y = getHeight() / 2f;
		for (int i = 0; i < n; i++) {
			mPaint.setStyle(i == mPager.getCurrentItem() ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x + i * 3 * mRadius, y, mRadius, mPaint);
		}
	}
}
