/*
 * Base class for the models. It holds the context, one AQuery instance, a listener list without
 * duplicates, and shared helpers. Subclass callbacks call callback() first, which reports a
 * missing reply, and then OnMessageResponse(), which passes a tag to every listener in the order
 * they were added. user() builds login params from the "userInfo" preferences. writeToSd() caches
 * raw replies for offline reading.
 */
package com.taltaria.babyrecord.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：model基类，转发网络结果给监听者
 */
public class BaseModel {
	protected Context mContext;
	protected AQuery aq;
	/**
	 * No remove method exists here, so listeners stay registered for the model's whole lifetime.
	 */
	private ArrayList<BusinessResponse> listeners = new ArrayList<BusinessResponse>();

	public BaseModel(Context context) {
		mContext = context;
		aq = new AQuery(context);
	}

	public void addResponseListener(BusinessResponse l) {
		// contains() compares with equals, so adding the same listener twice still notifies it
		// once.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void callback(String url, JSONObject jo, AjaxStatus status) {
		// A null reply only produces this toast; each subclass callback decides whether to go on.
		if (jo == null) {
			showCustomToast("网络连接失败，请稍后再试");
		}
	}

	public void OnMessageResponse(String url, String tag, JSONObject jo, AjaxStatus status) throws JSONException {
		for (BusinessResponse l : listeners) {
			l.OnMessageResponse(url, tag, jo, status);
		}
	}

	/** 功能：登录用户的 userId 和 checkKey，作为请求参数 */
	protected Map<String, String> user() {
		SharedPreferences share = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Map<String, String> params = new HashMap<String, String>();
		// When no one is logged in, this sends userId "0" and an empty checkKey.
		params.put("userId", share.getInt("userId", 0) + "");
		params.put("checkKey", share.getString("checkKey", ""));
		// Each call returns a new map, so callers can add their own keys without affecting other
		// requests.
		return params;
	}

	public void showCustomToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void writeToSd(String content, String name) {
		try {
			new File(Constant.cacheDir).mkdirs();
			// name is appended to Constant.cacheDir with no separator added. Each write replaces
			// the previous file. An IOException is printed and not passed on.
			FileOutputStream out = new FileOutputStream(Constant.cacheDir + name);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
