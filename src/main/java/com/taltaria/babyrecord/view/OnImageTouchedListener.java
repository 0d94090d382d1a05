/*
 * Declares a single no-argument callback for listeners to implement.
 */
package com.taltaria.babyrecord.view;

/**
 * 手势点击事件
 * 
 */
public interface OnImageTouchedListener {
	public void onImageTouched();
}
