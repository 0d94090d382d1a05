/*
 * Converts a JSON object into an AD_DETAIL row model whose eight columns are all strings; fromJson
 * builds the object in memory and saves nothing.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "AD_DETAIL")
public class AD_DETAIL extends Model {
	@Column(name = "dateTime")
	public String dateTime;
	@Column(name = "content")
	public String content;
	@Column(name = "url")
	public String url;
	@Column(name = "shareImg")
	public String shareImg;
	@Column(name = "shortText")
	public String shortText;
	@Column(name = "author")
	public String author;
	@Column(name = "date")
	public String date;
	@Column(name = "title")
	public String title;

	/**
	 * A null input yields null rather than an empty object, so callers must check the result
	 * before use.
	 */
	public static AD_DETAIL fromJson(JSONObject data) throws JSONException {
		AD_DETAIL object = null;
		if (data == null) {
			return object;
		}
		object = new AD_DETAIL();
		// Each key is read with optString, so an absent key gives "" and never throws; dateTime
		// and date come from separate keys.
		object.dateTime = data.optString("dateTime", "");
		object.content = data.optString("content", "");
		object.url = data.optString("url", "");
		object.shareImg = data.optString("shareImg", "");
		object.shortText = data.optString("shortText", "");
		object.author = data.optString("author", "");
		object.date = data.optString("date", "");
		object.title = data.optString("title", "");
		return object;
	}
}
