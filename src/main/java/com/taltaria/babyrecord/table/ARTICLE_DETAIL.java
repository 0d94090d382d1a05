/*
 * Builds an ARTICLE_DETAIL row model from a JSON object: one integer type and seven strings, each
 * copied from the key of the same name.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ARTICLE_DETAIL")
public class ARTICLE_DETAIL extends Model {

	@Column(name = "url")
	public String url;
	@Column(name = "type")
	public int type;
	@Column(name = "content")
	public String content;
	@Column(name = "title")
	public String title;
	@Column(name = "shareImg")
	public String shareImg;
	@Column(name = "shortText")
	public String shortText;
	@Column(name = "author")
	public String author;
	@Column(name = "date")
	public String date;

	/**
	 * Returns null for null input. Absent string keys become "" and an absent type becomes 0; a
	 * numeric string such as "2" in type is converted to 2 by optInt.
	 */
	public static ARTICLE_DETAIL fromJson(JSONObject data) throws JSONException {
		ARTICLE_DETAIL object = null;
		if (data == null) {
			return object;
		}
		object = new ARTICLE_DETAIL();
		object.url = data.optString("url", "");
		object.type = data.optInt("type", 0);
		object.content = data.optString("content", "");
		object.title = data.optString("title", "");
		object.shareImg = data.optString("shareImg", "");
		object.shortText = data.optString("shortText", "");
		object.author = data.optString("author", "");
		object.date = data.optString("date", "");
		return object;
	}
}
