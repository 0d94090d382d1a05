/*
 * Passes the url straight to MyApplication.getPhotoOriginal.
 */
package com.taltaria.babyrecord.utils;

import android.graphics.Bitmap;

import com.taltaria.babyrecord.MyApplication;

/**
 * 说明：网络图片
 */
public class BitmapUtils {
	/** 功能：下载网址处的图片（阻塞，须在子线程调用），失败为 null */
	public static Bitmap returnBitMap(String url) {
		return MyApplication.getPhotoOriginal(url);
	}
}
