/*
 * Runs the new-user registration screen: it reads a nickname, password, email, optional mobile and
 * an optional avatar, validates them in order, then asks RegisterModel to register. The model
 * answers through OnMessageResponse, and the tag decides what happens next. A SINGLE_KEY reply
 * saves the credentials and starts a login with the same name and password. The LOGIN reply that
 * follows records the login and closes the screen. The avatar reaches the pic field through
 * onActivityResult, and the password checkbox only changes how the password field is shown.
 */
package com.taltaria.babyrecord.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.RegisterModel;
import com.taltaria.babyrecord.utils.TimeUtils;
import com.taltaria.babyrecord.utils.VerifyUtil;
import com.taltaria.babyrecord.view.RoundImageView;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	ImageView back, confirm;
	public TextView header_title;
	EditText userName, password, contact_email, contact_mobile;
	RoundImageView user_header;
	String name;
	/**
	 * Base64 form of the cropped avatar, filled in by onActivityResult; it stays empty when no
	 * avatar was chosen and is sent as is.
	 */
	String pic = "";
	/**
	 * Kept after confirm() so OnMessageResponse can save it and reuse it for the automatic login
	 * after registration succeeds.
	 */
	String psd;
	CheckBox pwdOn;
	RegisterModel registerModel;
	/**
	 * Set once in init() and compared with the per-user date in SharedPreferences to decide
	 * whether this login is the first one today.
	 */
	String todayDate = "";
	Boolean isNewday = false;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {

		back = (ImageView) findViewById(R.id.leftButton);
		back.setVisibility(View.VISIBLE);
		header_title = (TextView) findViewById(R.id.headerTitle);
		header_title.setVisibility(View.VISIBLE);
		header_title.setText("新用户注册");
		confirm = (ImageView) findViewById(R.id.rightButton);
		confirm.setVisibility(View.VISIBLE);
		user_header = (RoundImageView) findViewById(R.id.user_header);
		userName = (EditText) findViewById(R.id.userName);
		password = (EditText) findViewById(R.id.password);

		contact_email = (EditText) findViewById(R.id.contact_email);
		contact_mobile = (EditText) findViewById(R.id.contact_mobile);
		pwdOn = (CheckBox) findViewById(R.id.pwd_on);

	}

	private void setListener() {

		back.setOnClickListener(this);
		confirm.setOnClickListener(this);
		user_header.setOnClickListener(this);
		pwdOn.setOnCheckedChangeListener(listener);

	}

	/**
	 * Must run after findViewById() and setListener(), since OnMessageResponse relies on share,
	 * editor and todayDate set here.
	 */
	private void init() {

		todayDate = TimeUtils.getStringDateShort();
		share = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = share.edit();
		registerModel = new RegisterModel(this);
		registerModel.addResponseListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.leftButton:

			finish();
			break;

		case R.id.rightButton:

			confirm();

			break;

		case R.id.user_header:

			dialog();
			break;
		default:
			break;
		}

	}

	/**
	 * Checks run in a fixed order and stop at the first failure, each showing its own toast.
	 * Because of the && short-circuit, the mobile number is only checked, and its toast only
	 * shown, once the email is valid.
	 */
	private void confirm() {

		name = userName.getText().toString().trim();
		if (name.isEmpty()) {
			showCustomToast("用户昵称不能为空");
		} else {
			psd = password.getText().toString().trim();
			if (psd.isEmpty()) {
				showCustomToast("密码不能为空");
			} else {
				if (validateEmailAccount() && validateMobile()) {
					registerModel.singleKeyRegister(name, psd, mEmailAccount,
							mMobile, pic);
				}
			}
		}
	}

	/**
	 * Written by the validators, with a null reset on every call, so confirm() only sends values
	 * from the latest passing check.
	 */
	private String mEmailAccount, mMobile;

	/**
	 * Email is required: unlike the mobile number there is no shortcut for empty input, so it must
	 * pass VerifyUtil.matchEmail or registration stops.
	 */
	public boolean validateEmailAccount() {
		boolean valid = true;
		mEmailAccount = null;
		String account = contact_email.getText().toString().trim();
		if (VerifyUtil.matchEmail(account)) {
			mEmailAccount = account;
		} else {
			showCustomToast("邮箱格式不正确");
			contact_email.requestFocus();
			valid = false;
		}

		return valid;
	}

	/**
	 * Mobile is optional, and empty input is accepted as an empty string. A non-empty value must
	 * pass matchPhone and be at least three characters long. It must then either match the digit
	 * pattern or carry a prefix that VerifyUtil.hasMobilePrefix accepts. For example, "+8613"
	 * matches because it is a plus followed by four digits, while "12-345" fails the pattern and
	 * depends on the prefix check.
	 */
	public boolean validateMobile() {
		boolean valid = true;
		mMobile = null;
		String account = contact_mobile.getText().toString().trim();
		if (account.isEmpty()) {
			mMobile = account;
		} else if (VerifyUtil.matchPhone(account)) {
			if (account.length() < 3) {
				showCustomToast("请输入有效手机号码");
				contact_mobile.requestFocus();
				valid = false;
			} else {
				Pattern p = Pattern.compile("(\\d{3,})|(\\+\\d{3,})");

				if (p.matcher(account).matches() == true) {
					mMobile = account;

				} else {
					if (VerifyUtil.hasMobilePrefix(account)) {
						mMobile = account;

					} else {
						showCustomToast("请输入有效手机号码");
						contact_mobile.requestFocus();
						valid = false;
					}
				}

			}
		} else {
			showCustomToast("请输入有效手机号码");
			contact_mobile.requestFocus();
			valid = false;
		}

		return valid;
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {

		// Registration succeeded: the name and password are saved for later logins, and login type
		// 1 is requested at once, so the user is signed in without retyping.
		if (tag == Constant.SINGLE_KEY) {
			editor.putString("password", psd);
			editor.putString("username", name);
			editor.putString("singleKey", "");
			editor.commit();
			showCustomToast("注册成功");
			registerModel.login(1, name, psd);
		} else if (tag == Constant.LOGIN) {

			String userId = jo.optString("userId");

			// The last login date is stored under the userId itself as the key. A missing entry
			// returns the fixed fallback, which counts as a new day unless it equals today's date.
			String date = share.getString(userId, "2010-10-20");
			if (todayDate.equals(date)) {
				isNewday = false;
			} else {
				isNewday = true; // 未曾有登陆记录

				editor.putString(userId, todayDate);
				editor.commit();
			}

			if (isNewday) {

				// Asks for the daily login bonus only on the first login of a day, because the
				// date was just overwritten with today.
				registerModel.loginAddPoint();

			}

			editor.putString("type", "user");
			editor.putBoolean("hasLogin", true);
			editor.commit();
			MyApplication.isLogin = true;
			registerModel.getUserInfo();
			showCustomToast("登录成功");
			finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Picked images (2) and camera shots (1) both go to crop. The crop result comes back as
		// request 3, and its "data" bitmap becomes both the shown avatar and pic.
		if (requestCode == 2) { // 本地
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}

		} else if (requestCode == 1 && resultCode == RESULT_OK) { // 拍照
			crop(imageUri);

		} else {

			if (requestCode == 3) { // 从Intent获取图片资源
				if (data != null) {
					Bitmap bitmap = data.getParcelableExtra("data");
					user_header.setImageBitmap(bitmap);
					pic = imgToBase64("", bitmap, "");

				}

			}

		}

	}

	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Both branches put the caret back at the end of the text after switching between
			// plain and masked display.
			if (pwdOn.isChecked()) {

				password.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				Editable etable = password.getText();
				Selection.setSelection(etable, etable.length());
			} else {
				password.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				Editable etable = password.getText(); // 获取EditText的文字
				Selection.setSelection(etable, etable.length());
			}

		}

	};

}
