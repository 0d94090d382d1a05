// Stand-in for the Tencent QQ SDK entry point: createInstance gives a plain object; no network, no key.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}
}
