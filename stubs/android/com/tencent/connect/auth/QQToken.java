// Stand-in for the Tencent SDK's QQToken: the openid of the signed-in local account.
package com.tencent.connect.auth;

public class QQToken {
	private final String openId;

	public QQToken(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
