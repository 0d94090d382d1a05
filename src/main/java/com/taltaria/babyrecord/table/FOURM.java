/*
 * Converts a JSON object into a FOURM row model with nine columns: four integers and five strings.
 * Missing integers default to 0 and missing strings to "", so fromJson never throws for absent
 * keys.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "FOURM")
public class FOURM extends Model {
	@Column(name = "topicId")
	public int topicId;
	@Column(name = "userId")
	public int userId;
	@Column(name = "isTop")
	public int isTop;
	@Column(name = "title")
	public String title;
	@Column(name = "date")
	public String date;
	@Column(name = "replayNum")
	public int replayNum;
	@Column(name = "showImage")
	public String showImage;
	@Column(name = "userName")
	public String userName;
	@Column(name = "content")
	public String content;

	public static FOURM fromJson(JSONObject data) throws JSONException {
		FOURM object = null;
		if (data == null) {
			return object;
		}
		object = new FOURM();
		// topicId is read from "id" rather than "topicId", while userId keeps its own key;
		// {"id":9,"userId":2} gives topicId 9 and userId 2.
		object.topicId = data.optInt("id", 0);
		object.userId = data.optInt("userId", 0);
		// isTop is kept as a plain int; an absent key gives 0.
		object.isTop = data.optInt("isTop", 0);
		object.title = data.optString("title", "");
		object.date = data.optString("date", "");
		object.replayNum = data.optInt("replayNum", 0);
		object.showImage = data.optString("showImage", "");
		object.userName = data.optString("userName", "");
		object.content = data.optString("content", "");
		return object;
	}
}
