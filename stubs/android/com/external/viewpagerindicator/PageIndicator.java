// Stand-in for ViewPagerIndicator's PageIndicator: a view that follows the pages of a ViewPager.
package com.external.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);

	void notifyDataSetChanged();
}
