// Stand-in for the Weibo SDK's UsersAPI: show answers the local account's profile with a local avatar; no network.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
	public UsersAPI(Oauth2AccessToken token) {
	}

	public void show(long uid, RequestListener listener) {
		try {
			// Answers before show returns; the SDK answers after an asynchronous request.
			listener.onComplete(new JSONObject().put("id", uid).put("idstr", uid + "").put("screen_name", "微博用户" + uid % 10000)
					.put("avatar_large", "drawable://" + android.R.drawable.star_big_on).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
