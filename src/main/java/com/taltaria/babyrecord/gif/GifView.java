/*
 * Plays a GIF resource by decoding it into a Movie and redrawing every 50 ms. setGifImage decodes
 * the resource and calls parseReturn, which resets the loop count and start time and starts the
 * ticker. The ticker ends a loop each time elapsed time passes another full duration. After
 * loopNumber loops it pauses and, unless the listener mode is FRAME_COUNT_ONLY, calls gifEnd.
 * onDraw picks the frame from elapsed time and scales it to fit centred in the view.
 */
package com.taltaria.babyrecord.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * 说明：播放 gif 资源，播放 loopNumber 次后回调 GifListener.gifEnd
 */
public class GifView extends ImageView implements GifAction {
	/**
	 * Delay in milliseconds between redraws posted by the ticker.
	 */
	private static final int FRAME_DELAY = 50;
	private Movie movie;
	/**
	 * Used when the decoded movie reports no positive duration, and as the modulus in onDraw.
	 */
	private int duration = 1000;
	private int loopNumber = 1;
	private int loops = 0;
	private long start;
	/**
	 * Starts paused; parseReturn unpauses.
	 */
	private boolean paused = true;
	private GifListener listener;
	private int listenerMode;
	private Handler handler = new Handler();
	private Runnable ticker = new Runnable() {
		public void run() {
			if (paused) {
				return;
			}
			// Loop ends fall at multiples of duration. With duration 800, the first loop ends once
			// 800 ms have passed and the next at 1600.
			if (SystemClock.uptimeMillis() - start >= (long) duration * (loops + 1)) {
				loopEnd();
			}
			invalidate();
			// Checked again because loopEnd may have paused the animation, which stops the
			// reposting.
			if (!paused) {
				handler.postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public GifView(Context context) {
		super(context);
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
		movie = Movie.decodeStream(getResources().openRawResource(resId));
		if (movie != null && movie.duration() > 0) {
			duration = movie.duration();
		}
		// The ticker is started even when decoding failed; onDraw then falls back to the plain
		// ImageView drawing.
		parseReturn(movie == null ? RETURN_ERROR : RETURN_FINISH);
	}

	public void setLoopNumber(int num) {
		loopNumber = num;
	}

	public void setListener(GifListener listener, int mode) {
		this.listener = listener;
		listenerMode = mode;
	}

	public void parseReturn(int parseStatus) {
		loops = 0;
		start = SystemClock.uptimeMillis();
		paused = false;
		// Removing pending callbacks first ensures only one ticker runs after a restart.
		handler.removeCallbacks(ticker);
		handler.postDelayed(ticker, FRAME_DELAY);
	}

	public void loopEnd() {
		loops++;
		// With the default loopNumber of 1, the first loop end pauses and notifies.
		if (loops >= loopNumber) {
			pauseGifAnimation();
			if (listener != null && listenerMode != GifListener.FRAME_COUNT_ONLY) {
				listener.gifEnd(loops);
			}
		}
	}

	public void pauseGifAnimation() {
		paused = true;
		handler.removeCallbacks(ticker);
	}

	public void destroy() {
		pauseGifAnimation();
		movie = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() == 0 || movie.height() == 0) {
			super.onDraw(canvas);
			return;
		}
		// A paused view shows the last frame (duration − 1); otherwise the time wraps. With
		// duration 1000 and 2350 ms elapsed, the frame at 350 ms is drawn.
		long now = paused ? duration - 1 : (SystemClock.uptimeMillis() - start) % duration;
		movie.setTime((int) now);
		// The smaller ratio keeps the whole frame visible. A 100×100 movie in a 300×200 view
		// scales by 2 and is shifted 50 px right to centre it.
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
	}
}
