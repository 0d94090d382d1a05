/*
 * Returns a mutable ARGB_8888 copy of the photo with the frame stretched over its whole area; the
 * photo passed in is not drawn on.
 */
package com.taltaria.babyrecord.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 说明：照片加相框
 */
public class PhotoUtil {
	/** 功能：相框缩放到照片大小盖在照片上，返回新图 */
	public static Bitmap addBigFrame(Bitmap photo, Bitmap frame) {
		Bitmap bm = photo.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(bm).drawBitmap(frame, null, new Rect(0, 0, bm.getWidth(), bm.getHeight()), null);
		return bm;
	}
}
