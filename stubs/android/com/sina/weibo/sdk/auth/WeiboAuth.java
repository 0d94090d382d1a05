// Stand-in for the Weibo SDK's WeiboAuth: holds nothing; no network, no key.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
