// Stand-in for the Tencent QQAuth: createInstance gives a plain object; no network, no key.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private QQAuth() {
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}
}
