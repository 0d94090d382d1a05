/*
 * Converts a JSON object into a MY_TOPIC row model with five integer columns and two strings.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MY_TOPIC")
public class MY_TOPIC extends Model {
	@Column(name = "topicId")
	public int topicId;
	@Column(name = "isTop")
	public int isTop;
	@Column(name = "title")
	public String title;
	@Column(name = "date")
	public String date;
	@Column(name = "replayNum")
	public int replayNum;
	@Column(name = "unReadReplay")
	public int unReadReplay;
	@Column(name = "type")
	public int type;

	public static MY_TOPIC fromJson(JSONObject data) throws JSONException {
		MY_TOPIC object = null;
		if (data == null) {
			return object;
		}
		object = new MY_TOPIC();
		// topicId is taken from "id", as in FOURM; {"id":8,"unReadReplay":3} gives topicId 8 and
		// unReadReplay 3.
		object.topicId = data.optInt("id", 0);
		object.isTop = data.optInt("isTop", 0);
		object.title = data.optString("title", "");
		object.date = data.optString("date", "");
		object.replayNum = data.optInt("replayNum", 0);
		// unReadReplay and replayNum come from separate keys and are not compared here, so
		// unReadReplay can exceed replayNum if the JSON says so.
		object.unReadReplay = data.optInt("unReadReplay", 0);
		object.type = data.optInt("type", 0);
		return object;
	}
}
