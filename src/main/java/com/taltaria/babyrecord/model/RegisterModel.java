/*
 * Adds registration and the login that follows it to UserModel's calls.
 */
package com.taltaria.babyrecord.model;

import android.content.Context;

import com.taltaria.babyrecord.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：注册model（loginAddPoint、getUserInfo 同 LoginModel）
 */
public class RegisterModel extends UserModel {

	public RegisterModel(Context context) {
		super(context);
	}

	/**
	 * 功能：注册，本机免登陆账号（singleKey）成为该用户
	 */
	public void singleKeyRegister(String userName, String password, String email, String mobile, String pic) {
		// The params start from a fresh map, not user(), because the person registering has no
		// login yet.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		params.put("password", password);
		params.put("email", email);
		params.put("mobile", mobile);
		params.put("pic", pic);
		// singleKey comes from the "userInfo" preferences; if none is stored, an empty string is
		// sent.
		params.put("singleKey", share.getString("singleKey", ""));
		send(Constant.SINGLE_KEY, params, true);
	}

	/**
	 * 功能：注册后登陆
	 */
	public void login(int type, String name, String password) {
		// Passes 1 as the fourth argument to the inherited LoginModel.login overload.
		login(type, name, password, 1);
	}
}
