/*
 * Shows the Bimp.bmp bitmap at index "ID". Delete removes that index from the Bimp lists so they
 * stay aligned.
 */
package com.taltaria.babyrecord.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.taltaria.babyrecord.R;

/**
 * 说明：查看已选的一张图片（"ID" 为 Bimp.bmp 中的位置），可删除
 */
public class PhotoActivity extends Activity implements View.OnClickListener {
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		// When the extra is missing, index 0 is used.
		id = getIntent().getIntExtra("ID", 0);
		((ImageView) findViewById(R.id.photo_image)).setImageBitmap(Bimp.bmp.get(id));
		findViewById(R.id.photo_back).setOnClickListener(this);
		findViewById(R.id.photo_delete).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.photo_delete) {
			Bimp.bmp.remove(id);
			Bimp.drr.remove(id);
			// imgId can be shorter than bmp, so it is trimmed only when it holds that index.
			if (id < Bimp.imgId.size()) {
				Bimp.imgId.remove(id);
			}
			Bimp.max--;
		}
		// Both the back and delete buttons close the screen.
		finish();
	}
}
