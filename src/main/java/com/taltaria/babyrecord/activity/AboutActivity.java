/*
 * Shows the about screen: a header with a back button and the app name plus
 * MyApplication.version_name.
 */
package com.taltaria.babyrecord.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;

/**
 * 说明：关于我们
 */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// The left header button only closes the screen, returning to whichever activity opened
		// it.
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.headerTitle)).setText("关于我们");
		((TextView) findViewById(R.id.about_version)).setText("宝宝记 " + MyApplication.version_name);
	}
}
