/*
 * Lets a user set a new password after a reset check. The starting intent carries userId and
 * checkKey, which are sent to UserModel.mobileSetNewPassword along with a password typed twice.
 * The screen closes when the NEW_PASSWORD reply arrives.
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
import com.taltaria.babyrecord.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity implements
		BusinessResponse {

	public ImageView back, confirm;
	public TextView header_title;
	public EditText pwd, pwdAgain;
	int userId;
	String checkKey;
	private UserModel userModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_resetpwd);

		findViewById();
		setListener();
		init();
	}

	private void findViewById() {

		back = (ImageView) findViewById(R.id.leftButton);
		header_title = (TextView) findViewById(R.id.headerTitle);
		confirm = (ImageView) findViewById(R.id.rightButton);
		pwd = (EditText) findViewById(R.id.pwd);
		pwdAgain = (EditText) findViewById(R.id.pwd_again);
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Confirm();
			}
		});
	}

	private void init() {
		back.setVisibility(View.VISIBLE);
		header_title.setVisibility(View.VISIBLE);
		confirm.setVisibility(View.VISIBLE);
		header_title.setText("重置密码");
		// The starting intent must carry extras, or getExtras() returns null. A missing "userId"
		// key reads as 0.
		userId = getIntent().getExtras().getInt("userId");
		checkKey = getIntent().getExtras().getString("checkKey");

		userModel = new UserModel(this);
		userModel.addResponseListener(this);
	}

	/**
	 * Both entries are trimmed before they are compared, so "abc " and " abc" count as the same
	 * password. The request is only sent when both fields are non-empty and equal.
	 */
	private void Confirm() {
		String first_pwd = pwd.getText().toString().trim();
		if (first_pwd.isEmpty()) {
			showCustomToast("密码不能为空");
		} else {
			String sec_pwd = pwdAgain.getText().toString().trim();
			if (sec_pwd.isEmpty()) {
				showCustomToast("密码不能为空");
			} else if (!first_pwd.equals(sec_pwd)) {
				showCustomToast("两次输入密码不一致");
			} else {
				userModel.mobileSetNewPassword(userId, checkKey, first_pwd);
			}

		}
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {

		// Only a NEW_PASSWORD reply closes the screen; other tags are ignored.
		if (tag == Constant.NEW_PASSWORD) {
			showCustomToast("修改密码成功");
			finish();
		}

	}

}
