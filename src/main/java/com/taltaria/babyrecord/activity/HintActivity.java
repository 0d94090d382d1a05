/*
 * Shows a prompt whose text comes from the "content" extra, falling back to a default message when
 * it is empty. Its two handlers both close the screen and then call the matching method on the
 * static callBack if one is set. Because callBack is static, it is shared by every instance and
 * stays set until setCallBack replaces it.
 */
package com.taltaria.babyrecord.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taltaria.babyrecord.R;

public class HintActivity extends BaseActivity  {
			
	Context mContext;
	TextView contentTextView;
	public static CallBack callBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hint);
		mContext=this;
		initView();
	}
	private void initView() {
		String content=getIntent().getStringExtra("content");
		if (TextUtils.isEmpty(content)) {
			content ="暂未设置提示内容";
		}
		contentTextView = (TextView) findViewById(R.id.content);
		contentTextView.setText(content);
		
	}
	public void no(View v){
		finish();
		if (callBack != null) {
			callBack.no();
		}
	}
	public void ok(View v){
		finish();
		if (callBack != null) {
			callBack.ok();
		}
	}
	public static void setCallBack(CallBack call){
		callBack=call;
	}
	public interface CallBack {
		public void ok();
		public void no();
	}

	
}
