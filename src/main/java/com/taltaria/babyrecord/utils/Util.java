/*
 * Checks connectivity and keeps quick-record drafts in a local table for the current baby;
 * appendDraftList turns those drafts into RECORD rows so a list can show them after the server
 * records.
 */
package com.taltaria.babyrecord.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.external.activeandroid.query.Select;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.table.IMAGES;
import com.taltaria.babyrecord.table.RECORD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 说明：网络状态与随手记草稿
 */
public class Util {
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 功能：图片路径存为 JSON 数组文字 */
	public static String encodeDraftImage(ArrayList<String> paths) {
		return new JSONArray(paths).toString();
	}

	/** 功能：草稿存到本地，属于当前宝宝 */
	public static void saveDraft(Draft draft) {
		// A draft belongs to the baby that is current when it is saved, and it is listed only
		// while that baby is current.
		draft.babyId = MyApplication.babyId;
		draft.save();
	}

	/** 功能：记录列表后面加上当前宝宝的草稿（record_id 为 0）；已有的草稿行先去掉，不会重复 */
	public static ArrayList<RECORD> appendDraftList(List<RECORD> list) {
		ArrayList<RECORD> all = new ArrayList<RECORD>();
		for (RECORD r : list) {
			if (r.record_id != 0) {
				all.add(r);
			}
		}
		List<Draft> drafts = new Select().from(Draft.class).where("babyId = ?", MyApplication.babyId).execute();
		for (Draft d : drafts) {
			RECORD r = new RECORD();
			r.recordType = 1;
			// mood is stored as text and must hold an integer, or parseInt throws and the whole
			// call fails.
			r.mood = Integer.parseInt(d.mood);
			r.content = d.content;
			r.dateTime = d.dateTime;
			r.location = d.location;
			try {
				JSONArray imgs = new JSONArray(d.imgs);
				for (int i = 0; i < imgs.length(); i++) {
					IMAGES img = new IMAGES();
					img.thumbUrl = img.bigUrl = "file://" + imgs.getString(i);
					r.images.add(img);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			all.add(r);
		}
		return all;
	}
}
