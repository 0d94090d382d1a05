// Stand-in for the Tencent SDK's UserInfo: the local account's nickname and a local avatar; no network.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		String id = token.getOpenId();
		try {
			// Answers before returning; the SDK fetches the profile asynchronously.
			listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ用户" + id.substring(id.length() - 4))
					.put("figureurl_qq_2", "drawable://" + android.R.drawable.star_big_on));
		} catch (JSONException e) {
			listener.onError(new UiError());
		}
	}
}
