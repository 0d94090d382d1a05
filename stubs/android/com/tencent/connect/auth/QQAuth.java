// Stand-in for the Tencent QQAuth: the session Tencent.login opens, shared by every instance; no network, no key.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	public static QQToken session;

	private QQAuth() {
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		// Only presence counts; the SDK also checks token expiry.
		return session != null;
	}

	public QQToken getQQToken() {
		return session;
	}
}
