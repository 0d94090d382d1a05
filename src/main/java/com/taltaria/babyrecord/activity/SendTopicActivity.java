/*
 * Lets the user compose and publish a forum post. Each chosen photo is first decoded and uploaded
 * as Base64 through FourmModel. The URL the server returns is kept in pics and shown as a
 * thumbnail. On send, each URL is appended to the body as [img]url[/img] before publishing with
 * the type and circle taken from the intent.
 */
package com.taltaria.babyrecord.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.FourmModel;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：发帖。currentType 1同龄圈 2同城妈妈 3快问，catogryId 为圈子；图片先上传，以 [img]地址[/img] 附在内容后
 */
public class SendTopicActivity extends BaseActivity implements BusinessResponse, View.OnClickListener {
	private FourmModel mFourmModel;
	private EditText title, content;
	private LinearLayout picList;
	private ArrayList<String> pics = new ArrayList<String>();
	/**
	 * Read from the intent, defaulting to type 1 and circle 0.
	 */
	private int currentType, catogryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_topic);
		currentType = getIntent().getIntExtra("currentType", 1);
		catogryId = getIntent().getIntExtra("catogryId", 0);
		title = (EditText) findViewById(R.id.topic_title);
		content = (EditText) findViewById(R.id.topic_content);
		picList = (LinearLayout) findViewById(R.id.pic_list);
		((TextView) findViewById(R.id.headerTitle)).setText(currentType == 3 ? "我要提问" : "发帖");
		TextView send = (TextView) findViewById(R.id.rightButton);
		send.setText("发布");
		send.setVisibility(View.VISIBLE);
		send.setOnClickListener(this);
		findViewById(R.id.leftButton).setVisibility(View.VISIBLE);
		findViewById(R.id.leftButton).setOnClickListener(this);
		findViewById(R.id.btn_add_pic).setOnClickListener(this);
		mFourmModel = new FourmModel(this);
		mFourmModel.addResponseListener(this);
	}

	/**
	 * Any click that is neither back nor add-photo comes from the send button.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.leftButton) {
			finish();
		} else if (v.getId() == R.id.btn_add_pic) {
			dialog();
		} else {
			hideKeyBoard();
			StringBuilder text = new StringBuilder(content.getText().toString());
			// For body "hi" with two uploaded URLs u1 and u2, the text sent is
			// "hi[img]u1[/img][img]u2[/img]".
			for (String url : pics) {
				text.append("[img]").append(url).append("[/img]");
			}
			// Only the title is trimmed; the body keeps its whitespace.
			mFourmModel.publish(currentType, catogryId, title.getText().toString().trim(), text.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera results (code 1) carry no usable data, so the file at imageUri is read; gallery
		// results give their URI in the intent.
		Uri uri = requestCode == 1 ? imageUri : data == null ? null : data.getData();
		if (resultCode != RESULT_OK || uri == null) {
			return;
		}
		try {
			// The full bitmap is decoded and sent as Base64; the thumbnail appears only after the
			// upload response.
			Bitmap bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
			mFourmModel.attachUpload(imgToBase64(null, bm, "jpg"));
		} catch (FileNotFoundException e) {
			showCustomToast("图片读取失败");
		}
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo, AjaxStatus status) throws JSONException {
		if (tag == Constant.UPLOAD_IMG) {
			pics.add(jo.optString("url"));
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Inserts the thumbnail just before the last child, which keeps the add button at the
			// end, and gives it the add button's size.
			picList.addView(image, picList.getChildCount() - 1, new LinearLayout.LayoutParams(findViewById(R.id.btn_add_pic).getLayoutParams()));
			ImageLoader.getInstance().displayImage(jo.optString("url"), image, MyApplication.options);
		} else {
			showCustomToast("发布成功");
			setResult(RESULT_OK);
			finish();
		}
	}
}
