/*
 * A ruler whose current value, a float from 0 to end, sits under the center line. Dragging moves
 * it by the finger distance divided by spacing, onDraw places ticks around it, and the listener
 * hears only changes of the rounded value.
 */
package com.taltaria.babyrecord.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 说明：横向刻度尺，0 到 end 的整数刻度，中线处为当前值；拖动时报告新的整数值
 */
public class SliderRuler extends View {
	public interface SliderChangedListener {
		void OnChanged(float current);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float spacing = 35, current;
	private int end = 100;
	private float lastX;
	private SliderChangedListener listener;

	public SliderRuler(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSliderChangedListener(SliderChangedListener l) {
		listener = l;
	}

	/** 功能：刻度间距、文字大小、线宽、终点和当前值；不通知监听者 */
	public void reset(float spacing, int textSize, int stroke, int end, float current) {
		this.spacing = spacing;
		this.end = end;
		this.current = current;
		paint.setTextSize(textSize);
		paint.setStrokeWidth(stroke);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = e.getX();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			float old = Math.round(current);
			// Dragging 70 pixels left with spacing 35 adds 2; the result is clamped to 0..end.
			current = Math.max(0, Math.min(end, current + (lastX - e.getX()) / spacing));
			lastX = e.getX();
			// A drag that stays within the same rounded unit fires nothing.
			if (Math.round(current) != old && listener != null) {
				listener.OnChanged(Math.round(current));
			}
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float mid = getWidth() / 2f, h = getHeight();
		paint.setColor(Color.DKGRAY);
		// Draws only values within half the width of the center, plus one, and never below 0 or
		// past end.
		for (int v = Math.max(0, (int) (current - mid / spacing)); v <= end && v <= current + mid / spacing + 1; v++) {
			float x = mid + (v - current) * spacing;
			boolean big = v % 10 == 0;
			// Every tenth tick is half the height and labeled, every fifth 0.35 of it, the rest
			// 0.2.
			canvas.drawLine(x, 0, x, h * (big ? 0.5f : v % 5 == 0 ? 0.35f : 0.2f), paint);
			if (big) {
				canvas.drawText(String.valueOf(v), x - paint.measureText(String.valueOf(v)) / 2, h * 0.8f, paint);
			}
		}
		paint.setColor(0xFF6A9C86);
		canvas.drawLine(mid, 0, mid, h * 0.6f, paint);
	}
}
