/*
 * Maps a JSON object to an ARTICLE row model with an integer id and type plus four string columns,
 * using defaults for absent keys so a partial object still yields a filled instance.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ARTICLE")
public class ARTICLE extends Model {
	@Column(name = "article_id")
	public int article_id;
	@Column(name = "type")
	public int type;
	@Column(name = "date")
	public String date;
	@Column(name = "title")
	public String title;
	@Column(name = "img")
	public String img;
	@Column(name = "textContent")
	public String textContent;

	public static ARTICLE fromJson(JSONObject data) throws JSONException {
		ARTICLE object = null;
		if (data == null) {
			return object;
		}
		object = new ARTICLE();
		// article_id is filled from the key "id"; a missing id or type becomes 0, which cannot be
		// told apart from a real 0.
		object.article_id = data.optInt("id", 0);
		object.type = data.optInt("type", 0);
		object.date = data.optString("date", "");
		object.title = data.optString("title", "");
		object.textContent = data.optString("textContent", "");
		object.img = data.optString("img", "");
		return object;
	}
}
