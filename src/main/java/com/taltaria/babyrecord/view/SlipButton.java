/*
 * Draws a rounded track in the checked or unchecked color, with a white knob at the right end when
 * checked and at the left end otherwise.
 */
package com.taltaria.babyrecord.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 说明：开关按钮，点击切换并回调；setCheck 只改显示，不回调
 */
public class SlipButton extends CompoundButton {
	private OnChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	public void setCheck(boolean check) {
		// setChecked bypasses toggle, so the listener is not called.
		setChecked(check);
	}

	@Override
	public void toggle() {
		// A click reaches toggle, which flips the state and then reports it; a listener must be
		// set before the first click.
		super.toggle();
		listener.OnChanged(isChecked());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(isChecked() ? 0xFF4CC864 : 0xFFC8C8C8);
		canvas.drawRoundRect(0, 0, w, h, r, r, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 3, paint);
	}
}
