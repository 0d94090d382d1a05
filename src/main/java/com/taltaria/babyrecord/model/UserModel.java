/*
 * Handles password reset, SMS code checks, setting a new password, changing the password, profile
 * edits and point rules. Each method builds params and hands them to send(), which uses the
 * endpoint constant both as the URL and as the listener tag. On status 1 listeners get that tag;
 * otherwise the server's "error" text is shown as a toast. Subclasses reuse send() and share.
 */
package com.taltaria.babyrecord.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BeeCallback;
import com.taltaria.babyrecord.Constant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：用户资料、密码相关model（getUserInfo 同 LoginModel）
 */
public class UserModel extends LoginModel {
	/**
	 * Protected so subclasses such as RegisterModel can read stored values like singleKey.
	 */
	protected SharedPreferences share;

	public UserModel(Context context) {
		super(context);
		share = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/**
	 * 功能：找回密码 type：2邮箱 1手机
	 */
	public void resetPassword(String userName, String account, int type) {
		// Built from a fresh map without user(), since the user is not logged in during a reset.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		params.put("account", account);
		params.put("type", type + "");
		send(Constant.RESET_PASSWORD, params, true);
	}

	/**
	 * 功能：验证短信验证码
	 */
	public void checkMobileCode(String mobile, String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("code", code);
		send(Constant.CHECK_MCODE, params, true);
	}

	/**
	 * 功能：手机找回后设置新密码
	 */
	public void mobileSetNewPassword(int userId, String checkKey, String password) {
		Map<String, String> params = new HashMap<String, String>();
		// userId and checkKey come from the caller, not from user(), so the stored preferences are
		// not used here.
		params.put("userId", userId + "");
		params.put("checkKey", checkKey);
		params.put("password", password);
		send(Constant.NEW_PASSWORD, params, true);
	}

	/**
	 * 功能：修改密码
	 */
	public void changePassword(String oldPwd, String newPwd) {
		Map<String, String> params = user();
		params.put("oldPassword", oldPwd);
		params.put("newPassword", newPwd);
		send(Constant.CHANGE_PASSWORD, params, true);
	}

	/**
	 * 功能：第三方首次登录完善资料 是否显示加载对话为 1真 2 否
	 */
	public void completeUserInfo(String userName, String email, String mobile, String qq, String address, String pic, int isShow) {
		// Only isShow == 1 shows the dialog; any other value runs silently.
		send(Constant.EDIT_USERINFO, info(userName, email, mobile, qq, address, pic), isShow == 1);
	}

	/**
	 * 功能：修改个人资料
	 */
	public void editUserInfo(String userName, String email, String mobile, String qq, String address, String pic) {
		send(Constant.EDIT_USERINFO, info(userName, email, mobile, qq, address, pic), true);
	}

	/**
	 * 功能：积分规则
	 */
	public void getPointRule() {
		// null params: the request carries no body and no login.
		send(Constant.POINT_RULE, null, false);
	}

	private Map<String, String> info(String userName, String email, String mobile, String qq, String address, String pic) {
		// Starts from user(), so profile edits carry the login userId and checkKey.
		Map<String, String> params = user();
		params.put("userName", userName);
		params.put("email", email);
		params.put("mobile", mobile);
		params.put("qq", qq);
		params.put("address", address);
		params.put("pic", pic);
		return params;
	}

	/**
	 * 成功时以 tag 通知，否则提示服务器的 error
	 */
	protected void send(final String tag, Map<String, String> params, boolean isShow) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs first, so a missing reply shows the network toast.
				UserModel.this.callback(url, jo, status);
				try {
					if (jo.optInt("status") == 1) {
						OnMessageResponse(url, tag, jo, status);
					} else {
						showCustomToast(jo.optString("error"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(tag).type(JSONObject.class).params(params);
		// The dialog is handed to AQuery, which shows it while the request runs.
		if (isShow) {
			ProgressDialog pb = new ProgressDialog(mContext);
			pb.setMessage("请稍后...");
			aq.progress(pb).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}
}
