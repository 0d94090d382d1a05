/*
 * Shows the user's points and the points rules. The point value comes from the cached "point"
 * entry in the "userInfo" preferences and is blank if absent. The rules text is fetched from the
 * server through UserModel and placed when the POINT_RULE response arrives.
 */
package com.taltaria.babyrecord.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：我的积分：当前积分和积分规则
 */
public class MyPointActivity extends BaseActivity implements BusinessResponse {
	TextView point_rule;
	private UserModel userModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypoint);
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.headerTitle)).setText("我的积分");
		((TextView) findViewById(R.id.point_num)).setText(getSharedPreferences("userInfo", MODE_PRIVATE).getString("point", ""));
		point_rule = (TextView) findViewById(R.id.point_rule);
		userModel = new UserModel(this);
		userModel.addResponseListener(this);
		// The response arrives in OnMessageResponse, which this screen receives through
		// addResponseListener above.
		userModel.getPointRule();
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo, AjaxStatus status) throws JSONException {
		if (tag == Constant.POINT_RULE) {
			// Shows an empty string if the response has no "content" field.
			point_rule.setText(jo.optString("content"));
		}
	}
}
