/*
 * Shows the first-run guide as a swipeable pager of three full-screen images. The start button,
 * which opens the home screen, appears only while the last page is showing.
 */
package com.taltaria.babyrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltaria.babyrecord.R;

/**
 * 说明：引导页，翻到最后一页后进入首页
 */
public class GuideActivity extends BaseActivity {
	/**
	 * The pages appear in this order; the last entry is the page that shows the start button.
	 */
	private static final int[] PAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
	private View btnStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		btnStart = findViewById(R.id.btn_start);
		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish() removes the guide from the back stack, so Back on the home screen does
				// not return to it.
				startActivity(new Intent(GuideActivity.this, HomeActivity.class));
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return PAGES.length;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// A new ImageView is built each time the pager asks for a page; destroyItem removes it
			// from the container again.
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(GuideActivity.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(PAGES[position]);
				container.addView(page);
				return page;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				// For three pages, only position 2 shows the button. The button's visibility on
				// first display comes from the layout, since this listener runs only on page
				// changes.
				btnStart.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}
}
