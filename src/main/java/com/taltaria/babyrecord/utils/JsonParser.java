/*
 * Turns a dictation result into plain text by walking the ws array and keeping cw[0].w of each
 * entry.
 */
package com.taltaria.babyrecord.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：讯飞听写结果解析
 */
public class JsonParser {
	/** 功能：{"ws":[{"cw":[{"w":"词"}]}]} 中各段的第一个候选词连成文字 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				ret.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			// Malformed or incomplete JSON stops the walk, and the words read before it are still
			// returned.
			e.printStackTrace();
		}
		return ret.toString();
	}
}
