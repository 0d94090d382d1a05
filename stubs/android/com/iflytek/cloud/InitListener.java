// Stand-in for iFlytek's InitListener: told the engine is ready (code 0) when a recognizer or its dialog is made.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
