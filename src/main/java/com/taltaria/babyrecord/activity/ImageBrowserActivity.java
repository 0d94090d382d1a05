/*
 * Shows a record's photos full-screen, one per page. It builds an ImageView for each URL in the
 * "images" extra and opens at the "position" extra, which defaults to 0. The "images" extra is
 * required.
 */
package com.taltaria.babyrecord.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 说明：大图浏览，左右滑动翻看一条记录的照片
 */
public class ImageBrowserActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<View> pages = new ArrayList<View>();
		for (String url : getIntent().getStringArrayListExtra("images")) {
			ImageView img = new ImageView(this);
			// Sets an opaque black background behind images that do not fill the page.
			img.setBackgroundColor(0xFF000000);
			ImageLoader.getInstance().displayImage(url, img, MyApplication.options);
			pages.add(img);
		}
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new ViewPagerAdapter(this, pages));
		// The start page is set after the adapter, so the requested index exists.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
		setContentView(pager);
	}
}
