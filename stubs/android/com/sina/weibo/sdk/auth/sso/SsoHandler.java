// Stand-in for the Weibo SDK's SsoHandler: authorize completes at once as this install's local Weibo account (uid kept in the app's preferences); no network, no key.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;

public class SsoHandler {
	private final Activity activity;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.activity = activity;
	}

	public void authorize(WeiboAuthListener listener) {
		SharedPreferences sp = activity.getSharedPreferences("weibo_sdk", 0);
		String uid = sp.getString("uid", "");
		if (uid.isEmpty()) {
			sp.edit().putString("uid", uid = 1000000000L + new Random().nextInt(1000000000) + "").commit();
		}
		Bundle b = new Bundle();
		b.putString("uid", uid);
		b.putString("access_token", Long.toHexString(Long.parseLong(uid) * 31));
		b.putString("expires_in", "86400");
		listener.onComplete(b);
	}

	/**
	 * Empty here; in the Weibo SDK, onActivityResult must pass its result through this to finish
	 * single sign-on.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
