// Stand-in for iFlytek's RecognizerResult: the dictation result JSON ({"ws":[{"cw":[{"w":text}]}]}).
package com.iflytek.cloud;

public class RecognizerResult {
	private final String mJson;

	public RecognizerResult(String json) {
		mJson = json;
	}

	public String getResultString() {
		return mJson;
	}
}
