/*
 * Shows a feedback form whose submit image sends the trimmed text through a CommonModel, and
 * closes the screen once the server answers the feedback request with status 1. The activity
 * registers itself as the model's response listener in onCreate, so the network reply reaches the
 * UI only through OnMessageResponse.
 */
package com.taltaria.babyrecord.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.CommonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements
		BusinessResponse {

	public ImageView back, submit;
	public TextView header_title;
	public EditText content;

	private CommonModel commonModel;

	String feedback_str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		back = (ImageView) findViewById(R.id.leftButton);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		header_title = (TextView) findViewById(R.id.headerTitle);
		header_title.setVisibility(View.VISIBLE);
		header_title.setText("在线反馈");

		content = (EditText) findViewById(R.id.feedback_content);
		submit = (ImageView) findViewById(R.id.btn_feedback);
		commonModel = new CommonModel(this);
		commonModel.addResponseListener(this);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming means input of only spaces counts as empty, so it is rejected with a
				// toast instead of being sent.
				feedback_str = content.getText().toString().trim();
				if (feedback_str.isEmpty()) {
					showCustomToast("反馈信息不能为空");
				} else {
					commonModel.feedBack(feedback_str);
				}
			}
		});

	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		// Only replies tagged as feedback are handled; a status other than 1 leaves the screen
		// open and shows no message.
		if (tag == Constant.FEEDBACK) {
			if(jo.optInt("status") == 1){
				showShortToast("感谢你的反馈");
				finish();
			}
		}
	}
}
