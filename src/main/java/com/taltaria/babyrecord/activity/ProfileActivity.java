/*
 * Lets the user view and edit name, email, phone, QQ and address and submit them through
 * UserModel. init requests the user info, and the USER_INFO reply fills the fields and locks name,
 * email and phone where they already hold a value. Confirm validates the input and either sends
 * editUserInfo at once or first asks for the stored password in showDialog. A successful
 * EDIT_USERINFO reply finishes with RESULT_OK.
 */
package com.taltaria.babyrecord.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.UserModel;
import com.taltaria.babyrecord.table.USERINFO;
import com.taltaria.babyrecord.utils.VerifyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements BusinessResponse{
	public ImageView back;
	public TextView header_title;
	public ImageView  confirm;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	EditText userName;
	EditText userEmail;
	EditText userPhone;
	EditText userQQ;
	EditText userAddr;
	private UserModel userModel;
	USERINFO userinfo;
	String name;
	String email;
	String pwds;
	String qq;
	String address;
	String phone;
	String pic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		findViewById();
		setListener();
		init();
	}
	/**
	 * This no-argument method only caches the views; onCreate calls it after setContentView, which
	 * it needs.
	 */
	private void findViewById(){
		back = (ImageView) findViewById(R.id.leftButton);
		header_title = (TextView) findViewById(R.id.headerTitle);
		confirm=(ImageView)findViewById(R.id.rightButton);
		userName=(EditText)findViewById(R.id.user_name);
		userEmail=(EditText)findViewById(R.id.user_email);
		userPhone=(EditText)findViewById(R.id.user_phone);
		userQQ=(EditText)findViewById(R.id.user_qq);
		userAddr=(EditText)findViewById(R.id.user_addr);
	}
	private void setListener(){
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Confirm();
			}
		});
	}
	private void init(){
		back.setVisibility(View.VISIBLE);
		header_title.setVisibility(View.VISIBLE);
		confirm.setVisibility(View.VISIBLE);
		header_title.setText("我的资料");
		// These are the same "userInfo" preferences whose saved password Confirm reads.
		share = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = share.edit();
		userModel=new UserModel(this);
		userModel.addResponseListener(this);
		userModel.getUserInfo();
	}
	private void Confirm(){
		name = userName.getText().toString().trim();
		// The name is required; email and phone may be empty, but a non-empty value must pass its
		// checks, e.g. "abc" as email stops with the email toast.
		if (name.isEmpty()) {
			showCustomToast("用户名不能为空");
			return ;
		}else {
			 email = userEmail.getText().toString().trim();
			if (email.isEmpty() || VerifyUtil.matchEmail(email)) {
				 phone = userPhone.getText().toString().trim();
				if (phone.isEmpty()
						|| (VerifyUtil.matchPhone(phone) && VerifyUtil.hasMobilePrefix(phone))) {
					qq = userQQ.getText().toString().trim();
					address=userAddr.getText().toString().trim();
					// userinfo comes with the USER_INFO response; before it there is no profile to edit.
					if (userinfo == null) {
						return;
					}
					// Read here so that the password dialog can compare the typed text against it.
					pwds=share.getString("password", "");
					pic=imgToBase64(userinfo.userPic, null, "");
					// Login types 1 and 2 save without the password dialog.
					if (MyApplication.LoginType==1 || MyApplication.LoginType==2){
							userModel.editUserInfo(name,email,phone, qq,address, pic);
					}else{
						// changing email or phone requires the password
						if (email.equals(userinfo.email) && phone.equals(userinfo.mobile)){
							userModel.editUserInfo(name,email,phone, qq,address, pic);
						}else{
							showDialog(ProfileActivity.this).show();
						}

					}
				} else {
					showCustomToast("手机格式不对");
				}

			} else {
				showCustomToast("邮箱格式不对");
			}

		}
	}
	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		if (tag==Constant.EDIT_USERINFO){
			// Only status 1 closes the screen; any other status leaves it open with no message.
			if (jo.optInt("status") == 1){
				Intent intent=new Intent();
				setResult(Activity.RESULT_OK, intent);
				showCustomToast("修改资料成功");
				finish();
			}
		}else if (tag==Constant.USER_INFO){
			// Reads the global MyApplication.userinfo rather than the reply JSON, so this relies
			// on the model having stored the parsed profile there.
			userinfo=MyApplication.userinfo;
			userName.setText(userinfo.userName);
			// Fields that already hold a value become read-only, so Confirm normally sees their
			// original values; QQ and address always stay editable.
			if (!userinfo.userName.isEmpty()){
				userName.setEnabled(false);
			}
			userEmail.setText(userinfo.email);
			if (!userinfo.email.isEmpty()){
				userEmail.setEnabled(false);
			}
			userPhone.setText(userinfo.mobile);
			if (!userinfo.mobile.isEmpty()){
				userPhone.setEnabled(false);
			}
			userQQ.setText(userinfo.qq);
			userAddr.setText(userinfo.address);
		}
	}
	public Dialog showDialog(Context context) {
		// A new dialog is built on every call; submit sends the field values saved by the last
		// Confirm.
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.checkpwd_dialog);
		ImageView close = (ImageView) dialog.findViewById(R.id.btn_close);
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final EditText pwd = (EditText) dialog.findViewById(R.id.password);
		ImageView submit = (ImageView) dialog.findViewById(R.id.btn_submit);
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = pwd.getText().toString().trim();
				if (password.equals(pwds)) {
					userModel.editUserInfo(name,email,phone, qq,address, pic);
					dialog.dismiss();
				} else {
					// A wrong password keeps the dialog open so the user can try again.
					showCustomToast("输入密码错误");
				}
			}
		});
		return dialog;
	}
}
