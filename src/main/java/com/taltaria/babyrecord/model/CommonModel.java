/*
 * Sends feedback, privacy and push settings, the version check and the user-config fetch through
 * one helper, send(). It posts the given params (or none), can show a progress dialog, and
 * notifies listeners with the given tag only on status 1. Unlike UserModel, a failure status shows
 * no server error. Only BaseModel's network toast can appear, and only when there is no reply at
 * all.
 */
package com.taltaria.babyrecord.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BeeCallback;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：设置、反馈、版本检查
 */
public class CommonModel extends BaseModel {
	private SharedPreferences share;

	public CommonModel(Context context) {
		super(context);
		share = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/**
	 * 功能：意见反馈
	 */
	public void feedBack(String content) {
		Map<String, String> params = user();
		params.put("content", content);
		// The same constant serves as URL and tag, so listeners match on the endpoint.
		send(Constant.FEEDBACK, Constant.FEEDBACK, params, true);
	}

	/**
	 * 功能：隐私、推送设置（"1"开 "0"关）
	 */
	public void userSetup(String showInWeb, String getPushInfo) {
		Map<String, String> params = user();
		params.put("showInWeb", showInWeb);
		params.put("getPushInfo", getPushInfo);
		send(Constant.USERSET, Constant.USERSET, params, false);
	}

	/**
	 * 功能：升级检查
	 */
	public void checkVersion() {
		// The version goes in the query string and params is null, so nothing is posted in the
		// body.
		send(Constant.VERSION + "?version=" + MyApplication.version_name + "&iosOrAndroid=android", Constant.VERSION, null, true);
	}

	/**
	 * 功能：获取用户设置
	 */
	public void getUserConfig() {
		// If no user is stored, userId 0 is sent.
		send(Constant.USER_CONFIG + "?userId=" + share.getInt("userId", 0), Constant.USER_CONFIG, null, false);
	}

	private void send(String url, final String tag, Map<String, String> params, boolean isShow) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				CommonModel.this.callback(url, jo, status);
				try {
					if (jo.optInt("status") == 1) {
						OnMessageResponse(url, tag, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class).params(params);
		// Feedback and the version check show AQuery's progress dialog while the request runs; the
		// two settings calls run without it.
		if (isShow) {
			ProgressDialog pd = new ProgressDialog(mContext);
			pd.setMessage("请稍后...");
			aq.progress(pd).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}
}
