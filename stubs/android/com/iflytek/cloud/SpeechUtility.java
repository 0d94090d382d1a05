// Stand-in for iFlytek's SpeechUtility: keeps the one instance; the speech service always counts as installed.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility sUtility;

	private SpeechUtility() {
	}

	public static SpeechUtility createUtility(Context context, String params) {
		return sUtility = new SpeechUtility();
	}

	public static SpeechUtility getUtility() {
		return sUtility;
	}

	/**
	 * Always true; iFlytek checks for its service app.
	 */
	public boolean checkServiceInstalled() {
		return true;
	}
}
