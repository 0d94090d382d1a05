/*
 * Lets a user change their password: Confirm checks that the old password, new password and
 * confirmation are filled in and match, then calls UserModel.changePassword. The reply arrives in
 * OnMessageResponse. On success it stores the new password in the "userInfo" preferences and
 * closes the screen. init must run before Confirm, because it creates the model and editor.
 */
package com.taltaria.babyrecord.activity;

import android.content.Context;
import android.content.SharedPreferences;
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

public class ChangePwdActivity extends BaseActivity implements BusinessResponse{
	
	public ImageView back,confirm;
	public TextView header_title;
	private UserModel userModel;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	public EditText oldPwd,newPwd,newPwdAgain;
	/**
	 * Kept in a field because the server reply arrives later, in OnMessageResponse, which saves
	 * this value.
	 */
	String newpwd ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editpwd);
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		back = (ImageView)findViewById(R.id.leftButton);
		header_title = (TextView)findViewById(R.id.headerTitle);
		confirm = (ImageView)findViewById(R.id.rightButton);
		oldPwd = (EditText)findViewById(R.id.oldPwd);
		newPwd = (EditText)findViewById(R.id.newPwd);
		newPwdAgain = (EditText)findViewById(R.id.newPwdAgain);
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
		share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor =  share.edit();
		userModel = new UserModel(this);
		userModel.addResponseListener(this);
	}
	
	/**
	 * 点击确认按钮
	 */
	private void Confirm(){
		
		// Input is trimmed, so a field of only spaces counts as empty. Checks run in order and
		// stop at the first failure with a toast.
		String oldpwd = oldPwd.getText().toString().trim();
		if(oldpwd.isEmpty()){
			showCustomToast("原密码不能为空");
			return;
		}
		newpwd = newPwd.getText().toString().trim();
		if(newpwd.isEmpty()){
			showCustomToast("新密码不能为空");
			return;
		}
		String secnew = newPwdAgain.getText().toString().trim();
		if(secnew.isEmpty()){
			showCustomToast("确认密码不能为空");
			return;
		}
		if(!newpwd.equals(secnew)){
			showCustomToast("两次输入的新密码不一致");
			return;
		}
		userModel.changePassword(oldpwd, newpwd);
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo, AjaxStatus status) throws JSONException {
		if(tag == Constant.CHANGE_PASSWORD){
			// Saves the password and closes the screen only on status 1; any other reply leaves
			// the screen open without a message.
			if (jo.optInt("status") == 1){
				showCustomToast("修改密码成功");
				editor.putString("password", newpwd);
				editor.commit();
				finish();
			}
		}
	}

}
