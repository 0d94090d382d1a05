/*
 * Draws a full ring as the track and, over it, a clockwise arc from the top whose sweep is
 * progress times 3.6 degrees, so 100 closes the ring.
 */
package com.taltaria.babyrecord.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 说明：圆环进度条，最大 100；setProgress 可在工作线程调用
 */
public class RoundProgressBar extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// A 100-pixel square gives center 50, stroke 10 and radius 40, so the stroke stays inside
		// the view.
		float x = getWidth() / 2f, y = getHeight() / 2f, w = Math.min(x, y) / 5, r = Math.min(x, y) - w;
		paint.setStrokeWidth(w);
		paint.setColor(0xFFFBD3DB);
		canvas.drawCircle(x, y, r, paint);
		paint.setColor(0xFFF08CA0);
		canvas.drawArc(x - r, y - r, x + r, y + r, -90, progress * 3.6f, false, paint);
	}
}
