/*
 * Serves a fixed list of prebuilt views as pager pages.
 */
package com.taltaria.babyrecord.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 说明：ViewPager 的页面就是给定的 View
 */
public class ViewPagerAdapter extends PagerAdapter {
	/**
	 * The list is used as given, so later changes to it affect the pager.
	 */
	public ArrayList<View> mListViews;

	public ViewPagerAdapter(Context context, ArrayList<View> views) {
		mListViews = views;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view instance is added each time, so a view can be the page at only one
		// position.
		container.addView(mListViews.get(position));
		return mListViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
