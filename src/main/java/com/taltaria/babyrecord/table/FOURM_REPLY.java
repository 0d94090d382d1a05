/*
 * Maps a JSON object onto a FOURM_REPLY row model with fourteen columns, five integers and nine
 * strings. Each column is copied from the JSON key of the same name except topicId, and absent
 * keys fall back to 0 or "" instead of raising an error.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "FOURM_REPLY")
public class FOURM_REPLY extends Model {
	@Column(name = "topicId")
	public int topicId;
	@Column(name = "title")
	public String title;
	@Column(name = "dateTime")
	public String dateTime;
	@Column(name = "bbsUrl")
	public String bbsUrl;
	@Column(name = "replayNum")
	public int replayNum;
	@Column(name = "shareImg")
	public String shareImg;
	@Column(name = "userName")
	public String userName;
	@Column(name = "catogryId")
	public int catogryId;
	@Column(name = "viewNum")
	public int viewNum;
	@Column(name = "type")
	public int type;
	@Column(name = "textContent")
	public String textContent;
	@Column(name = "shortContext")
	public String shortContext;
	/**
	 * babyAge is held as text; nothing here treats it as a number.
	 */
	@Column(name = "babyAge")
	public String babyAge;
	@Column(name = "userPhoto")
	public String userPhoto;

	public static FOURM_REPLY fromJson(JSONObject data) throws JSONException {
		FOURM_REPLY object = null;
		if (data == null) {
			return object;
		}
		object = new FOURM_REPLY();
		// topicId comes from the key "id"; {"id":30,"replayNum":"4"} gives topicId 30 and
		// replayNum 4, because optInt converts numeric strings.
		object.topicId = data.optInt("id", 0);
		object.title = data.optString("title", "");
		object.dateTime = data.optString("dateTime", "");
		object.bbsUrl = data.optString("bbsUrl", "");
		object.replayNum = data.optInt("replayNum", 0);
		object.shareImg = data.optString("shareImg", "");
		object.userName = data.optString("userName", "");
		// catogryId and viewNum both default to 0, so a missing value and a real zero look the
		// same.
		object.catogryId = data.optInt("catogryId", 0);
		object.viewNum = data.optInt("viewNum", 0);
		object.type = data.optInt("type", 0);
		object.textContent = data.optString("textContent", "");
		object.shortContext = data.optString("shortContext", "");
		object.babyAge = data.optString("babyAge", "");
		object.userPhoto = data.optString("userPhoto", "");
		return object;
	}
}
