/*
 * Maps a JSON tag entry onto a new unsaved TAG row: its id, text, start and end positions, and
 * type.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "TAG")
public class TAG extends Model{
	
	@Column(name = "tagId")
	public int tagId;//tagId
	
	@Column(name = "tag")
	public String tag;//tag
	
	@Column(name = "start")
	public int start;//start
	
	@Column(name = "end")
	public int end;//end
	
	@Column(name = "type")
	public int type;//type
	
	/**
	 * Null input returns null. Absent keys leave 0 for the numbers and an empty string for tag.
	 */
	public static TAG fromJson(JSONObject json) throws JSONException {
		if (json == null)
			return null;

		TAG item = new TAG();
		item.tagId = json.optInt("tagId");
		item.tag = json.optString("tag");
		item.start = json.optInt("start");
		item.end = json.optInt("end");
		item.type = json.optInt("type");

		return item;
	}
}
