/*
 * Wraps a GifView so holders can pause or release its animation without using the view itself.
 */
package com.taltaria.babyrecord.gif;

/**
 * 说明：gif 动画的句柄，暂停和释放交给它的 GifView
 */
public class GifDrawable {
	/**
	 * Every call goes to this view; it is set once in the constructor.
	 */
	private GifView view;

	public GifDrawable(GifView view) {
		this.view = view;
	}

	public void pauseGifAnimation() {
		view.pauseGifAnimation();
	}

	public void destroy() {
		view.destroy();
	}
}
