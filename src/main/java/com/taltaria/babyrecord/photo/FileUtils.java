/*
 * Writes thumbnails of the selected photos as JPEG files into photo/ under cacheDir, and empties
 * that folder.
 */
package com.taltaria.babyrecord.photo;

import android.graphics.Bitmap;

import com.taltaria.babyrecord.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 说明：已选图片的缩略图临时目录
 */
public class FileUtils {
	public static final String SDPATH = Constant.cacheDir + "photo/";

	public static void saveBitmap(Bitmap bm, String picName) {
		new File(SDPATH).mkdirs();
		// Saved at quality 90 with ".JPEG" appended; a file with the same name is replaced.
		// try-with-resources closes the stream.
		try (FileOutputStream out = new FileOutputStream(SDPATH + picName + ".JPEG")) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void deleteDir() {
		// listFiles() returns null when the folder does not exist. Only the files are deleted; the
		// folder stays.
		File[] files = new File(SDPATH).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
