// Stand-in for iFlytek's SpeechRecognizer: no engine; the RecognizerDialog stand-in does the dictation.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {
	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		listener.onInit(0);
		return new SpeechRecognizer();
	}

	/**
	 * Ignored, always true; iFlytek applies them to dictation.
	 */
	public boolean setParameter(String key, String value) {
		return true;
	}

	public void cancel() {
	}

	public void destroy() {
	}
}
