/*
 * Collects a phone number or email, plus a user name when the launching intent carries an empty
 * one, and asks UserModel to reset the password. Confirm checks the name, then validateAccount
 * stores the accepted account in mAccount. The chosen channel is kept in type so that
 * OnMessageResponse, called back by the model, knows what to do with a status-1 reply: show a
 * dialog for email, or open FindPwdPhoneActivity with the phone number.
 */
package com.taltaria.babyrecord.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.UserModel;
import com.taltaria.babyrecord.utils.VerifyUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity implements
		BusinessResponse {

	public ImageView back, confirm;
	public TextView header_title;
	public EditText content;
	LinearLayout user;
	public EditText userName;
	private String mAccount;
	private UserModel userModel;
	String name = "";
	/**
	 * True when the name came from the intent; the name field then stays hidden and Confirm does
	 * not read it.
	 */
	Boolean nameFromIntent = true;
	/**
	 * Channel of the last reset request, 1 for email and 2 for phone, read by OnMessageResponse.
	 */
	int type = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		user = (LinearLayout) findViewById(R.id.layout_user);
		userName = (EditText) user.findViewById(R.id.input_name);
		name = getIntent().getExtras().getString("name");
		if (name.isEmpty()) {
			user.setVisibility(View.VISIBLE);
			nameFromIntent = false;
		} else {
			user.setVisibility(View.GONE);
			nameFromIntent = true;
		}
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
		header_title.setText("找回密码");

		confirm = (ImageView) findViewById(R.id.rightButton);
		confirm.setVisibility(View.VISIBLE);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Confirm();
			}
		});

		content = (EditText) findViewById(R.id.input_content);
		userModel = new UserModel(this);
		userModel.addResponseListener(this);
	}

	/**
	 * Returns true only after setting mAccount; mAccount is cleared first, so every false result
	 * leaves it null.
	 */
	public boolean validateAccount() {
		boolean validateResult = false;
		mAccount = null;
		if (VerifyUtil.isNull(content)) {
			showCustomToast("请输入手机号或邮箱");
			content.requestFocus();
		} else {
			String account = content.getText().toString().trim();
			// A string passing matchPhone is accepted if it has at least 3 characters and is all
			// digits or a plus followed by at least 3 digits, e.g. "12345"; if neither that nor
			// the mobile prefix check holds, it falls through to the email check.
			if (VerifyUtil.matchPhone(account)) {
				if (account.length() < 3) {
					showCustomToast("手机格式不正确");
					content.requestFocus();
					return validateResult;
				}
				Pattern p = Pattern
						.compile("(\\d{3,})|(\\+\\d{3,})");
				Matcher m = p.matcher(account);
				if (m.matches()) {
					mAccount = account;
					return true;
				} else if (VerifyUtil.hasMobilePrefix(account)) {
					mAccount = account;
					return true;
				}
			}
			if (!VerifyUtil.matchEmail(account)) {
				showCustomToast("手机或邮箱账号格式不正确");
				content.requestFocus();
			} else {
				validateResult = true;
				mAccount = account;
			}
		}
		return validateResult;
	}

	private void Confirm() {
		if (!nameFromIntent) {
			name = userName.getText().toString().trim();
			if (name.isEmpty()) {
				showCustomToast("用户名不能为空");
				return;
			}
		}
		if (validateAccount()) {
			// Email is tested first; the code passed to resetPassword is 2 for email and 1 for
			// phone, the reverse of the values stored in type.
			if (VerifyUtil.matchEmail(mAccount)) {
				type = 1;
				userModel.resetPassword(name, mAccount, 2);
			} else if (VerifyUtil.matchPhone(mAccount)) {
				type = 2;
				userModel.resetPassword(name, mAccount, 1);
			}
		}
	}

	/**
	 * Builds the dialog without showing it; closing it also finishes the activity through closed.
	 */
	public Dialog showDialog(Context context) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.email_dialog);
		ImageView close = (ImageView) dialog.findViewById(R.id.btn_close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				closed();
			}
		});
		return dialog;
	}

	public void closed() {
		finish();
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		// A reply with a status other than 1 gives no message and keeps the form open.
		if (tag == Constant.RESET_PASSWORD) {
			if (jo.optInt("status") == 1) {
				if (type == 1) {
					showDialog(this).show();
				} else if (type == 2) {
					// FindPwdPhoneActivity reads the number from the "phone" extra, so this key
					// must match.
					Intent intent = new Intent(this,
							FindPwdPhoneActivity.class);
					intent.putExtra("phone", mAccount);
					startActivity(intent);
					finish();
				}
			}
		}
	}
}
