// Stand-in for the Weibo SDK's User model: the fields LoginActivity reads.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String idstr, screen_name, avatar_large;

	public static User parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			User u = new User();
			u.idstr = o.optString("idstr");
			u.screen_name = o.optString("screen_name");
			u.avatar_large = o.optString("avatar_large");
			return u;
		} catch (JSONException e) {
			return null;
		}
	}
}
