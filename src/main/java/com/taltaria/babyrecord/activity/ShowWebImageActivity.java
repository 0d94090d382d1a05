/*
 * Shows one post image full-screen from the "imgurl" extra and closes when it is tapped.
 */
package com.taltaria.babyrecord.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;

/**
 * 说明：全屏显示帖子中的一张网络图片（extra imgurl），点击关闭
 */
public class ShowWebImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_web_image);
		ImageView image = (ImageView) findViewById(R.id.web_image);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imgurl"), image, MyApplication.options);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
