/*
 * Static state for the photos selected on the record screens. drr, bmp and imgId are parallel by
 * index, and callers must keep them in step; PhotoActivity removes the same index from each.
 * revitionImageSize() decodes a file scaled down by a power of two.
 */
package com.taltaria.babyrecord.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 说明：记录页面共用的已选图片：drr 为路径（或网址），bmp 为按 drr 顺序解码的缩略图，max 为已解码的个数
 */
public class Bimp {
	public static ArrayList<Bitmap> bmp = new ArrayList<Bitmap>();
	public static ArrayList<String> drr = new ArrayList<String>();
	public static int max = 0;
	/** 编辑记录时已上传图片的 id，新图片为 0 */
	public static ArrayList<Integer> imgId = new ArrayList<Integer>();

	/** 功能：按 2 的幂缩小解码，长边不超过 1000 像素 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = 1;
		// Example: for 4000x3000, sizes 1 and 2 give 4000 and 2000, both over 1000, so 4 is chosen
		// and the result is 1000x750. For an unreadable file the bounds are -1, so the loop stops
		// at 1, decode returns null, and an IOException follows.
		while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 1000) {
			o.inSampleSize *= 2;
		}
		o.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, o);
		if (bm == null) {
			throw new IOException("无法读取图片 " + path);
		}
		return bm;
	}
}
