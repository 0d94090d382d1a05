// Stand-in for the Tencent QQ SDK entry point: login completes at once as this install's local QQ account; no network, no key.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		SharedPreferences sp = activity.getSharedPreferences("qq_sdk", 0);
		String openid = sp.getString("openid", "");
		if (openid.isEmpty()) {
			sp.edit().putString("openid", openid = UUID.randomUUID().toString().replace("-", "").toUpperCase()).commit();
		}
		QQAuth.session = new QQToken(openid);
		try {
			// The access token is the openid and no expiry is given, unlike the SDK's login
			// response.
			listener.onComplete(new JSONObject().put("ret", 0).put("openid", openid).put("access_token", openid));
		} catch (JSONException e) {
			listener.onError(new UiError());
		}
	}

	public void logout(Context context) {
		QQAuth.session = null;
	}
}
