// Stand-in for iFlytek's RecognizerDialog: no microphone or network; the text typed here comes back in the recognizer's result JSON.
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog {
	private final Context mContext;
	private RecognizerDialogListener mListener;

	public RecognizerDialog(Context context, InitListener listener) {
		mContext = context;
		listener.onInit(0);
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

	public void show() {
		final EditText edit = new EditText(mContext);
		edit.setId(android.R.id.input);
		new AlertDialog.Builder(mContext).setTitle("请说话").setView(edit).setNegativeButton("取消", null)
				.setPositiveButton("完成", (d, which) -> {
					try {
						JSONArray cw = new JSONArray().put(new JSONObject().put("w", edit.getText().toString()));
						JSONObject json = new JSONObject().put("ls", true).put("ws", new JSONArray().put(new JSONObject().put("cw", cw)));
						mListener.onResult(new RecognizerResult(json.toString()), true);
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}).show();
	}
}
