/*
 * Second step of phone password recovery: shows the number passed in the "phone" extra, takes the
 * SMS code typed by the user and asks UserModel to check it. onCreate must run findViewById,
 * setListener and init in that order, because the listeners and init use the views looked up
 * first, and init registers this activity to receive the model's replies. On a status-1 check
 * reply it passes the returned userId and checkKey to ResetPwdActivity and closes.
 */
package com.taltaria.babyrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdPhoneActivity extends BaseActivity implements
		BusinessResponse {

	public ImageView back;
	public TextView header_title;
	public EditText mobile, code;
	ImageView btn_submit;
	String phone;
	private UserModel userModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd_sec);
		findViewById();
		setListener();
		init();
	}

	/**
	 * Overloads the platform method by having no arguments; the calls inside resolve to the
	 * Activity version that takes an id.
	 */
	private void findViewById() {
		back = (ImageView) findViewById(R.id.leftButton);
		header_title = (TextView) findViewById(R.id.headerTitle);
		mobile = (EditText) findViewById(R.id.phone);
		code = (EditText) findViewById(R.id.code);
		btn_submit = (ImageView) findViewById(R.id.btn_submit);
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Confirm();
			}
		});
	}

	private void init() {
		back.setVisibility(View.VISIBLE);
		header_title.setVisibility(View.VISIBLE);
		header_title.setText("找回密码");
		phone = getIntent().getExtras().getString("phone");
		mobile.setText(phone);
		userModel = new UserModel(this);
		userModel.addResponseListener(this);
	}

	private void Confirm() {
		String smsCode = code.getText().toString().trim();
		if (smsCode.isEmpty()) {
			showCustomToast("验证码不能为空");
		} else {
			// The number sent is the one from the intent, not the text of the mobile field, so
			// edits to that field have no effect.
			userModel.checkMobileCode(phone, smsCode);
		}
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		if (tag == Constant.CHECK_MCODE) {
			if (jo.optInt("status") == 1) {
				Intent intent = new Intent(this, ResetPwdActivity.class);
				intent.putExtra("userId", jo.optInt("userId"));
				intent.putExtra("checkKey", jo.optString("checkKey"));
				startActivity(intent);
				finish();
			}
		}
	}
}
