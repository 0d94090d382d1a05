/*
 * Every text set on the field is scanned for each emoticon key, and each occurrence is covered by
 * an ImageSpan with its drawable. The text itself still holds the keys, while the view shows
 * images.
 */
package com.taltaria.babyrecord.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.taltaria.babyrecord.MyApplication;

/**
 * 说明：把表情字符（如 " :) "）显示为表情图片的输入框
 */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context) {
		super(context);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		SpannableStringBuilder b = new SpannableStringBuilder(text == null ? "" : text);
		String s = b.toString();
		for (String key : MyApplication.mEmoticons) {
			// The search goes on after the end of each match, so overlapping occurrences are
			// skipped; null text is treated as empty.
			for (int i = s.indexOf(key); i >= 0; i = s.indexOf(key, i + key.length())) {
				b.setSpan(new ImageSpan(getContext(), MyApplication.mEmoticonsId.get(key)), i, i + key.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		super.setText(b, type);
	}
}
