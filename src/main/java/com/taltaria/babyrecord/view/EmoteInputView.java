/*
 * Shows every emoticon in MyApplication.mEmoticons in a seven-column grid, drawn from the resource
 * id that mEmoticonsId maps it to. A tap inserts that emoticon's key text at the cursor of the
 * EmoticonsEditText given to setEditText, and that field then shows it as an image.
 */
package com.taltaria.babyrecord.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.taltaria.babyrecord.MyApplication;

/**
 * 说明：表情面板，点击表情把它的字符插入到绑定的输入框
 */
public class EmoteInputView extends GridView implements AdapterView.OnItemClickListener {
	private EmoticonsEditText editText;

	public EmoteInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(7);
		setOnItemClickListener(this);
		setAdapter(new BaseAdapter() {
			public int getCount() {
				return MyApplication.mEmoticons.size();
			}

			public Object getItem(int position) {
				return MyApplication.mEmoticons.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView view = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				view.setImageResource(MyApplication.mEmoticonsId.get(getItem(position)));
				view.setPadding(8, 8, 8, 8);
				return view;
			}
		});
	}

	public void setEditText(EmoticonsEditText editText) {
		this.editText = editText;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String key = MyApplication.mEmoticons.get(position);
		// With no cursor getSelectionStart is -1, so the key goes at the start.
		int start = Math.max(editText.getSelectionStart(), 0);
		// Going through setText lets EmoticonsEditText rebuild the image spans for the whole text.
		editText.setText(new StringBuilder(editText.getText()).insert(start, key));
		editText.setSelection(start + key.length());
	}
}
