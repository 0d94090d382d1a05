/*
 * Adds logout to UserModel. It posts the user() params through the shared send() with a dialog,
 * and notifies LOGOUT only on success.
 */
package com.taltaria.babyrecord.model;

import android.content.Context;

import com.taltaria.babyrecord.Constant;

/**
 * 说明：个人中心model：用户信息、修改头像、退出后免登陆（userinfo、getUserInfo、directLogin 同 LoginModel）
 */
public class RecordModel extends UserModel {

	public RecordModel(Context context) {
		super(context);
	}

	/**
	 * 功能：退出登录
	 */
	public void logout() {
		send(Constant.LOGOUT, user(), true);
	}
}
