// Stand-in for iFlytek's SpeechError: never raised, as the stand-in dialog has no engine to fail.
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
