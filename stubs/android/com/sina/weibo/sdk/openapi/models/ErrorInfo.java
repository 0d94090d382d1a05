// Stand-in for the Weibo SDK's ErrorInfo: the error text as given.
package com.sina.weibo.sdk.openapi.models;

public class ErrorInfo {
	private String text;

	public static ErrorInfo parse(String s) {
		ErrorInfo e = new ErrorInfo();
		e.text = s;
		return e;
	}

	public String toString() {
		return text;
	}
}
