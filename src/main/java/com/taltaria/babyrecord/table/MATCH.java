/*
 * Maps a JSON object onto a MATCH row model holding three integers and four strings, each taken
 * from the key of the same name, with 0 or "" when absent.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MATCH")
public class MATCH extends Model {
	@Column(name = "recordId")
	public int recordId;
	@Column(name = "textContent")
	public String textContent;
	@Column(name = "tagId")
	public int tagId;
	@Column(name = "dateTime")
	public String dateTime;
	@Column(name = "age")
	public String age;
	@Column(name = "recordType")
	public int recordType;
	@Column(name = "pkResult")
	public String pkResult;

	public static MATCH fromJson(JSONObject data) throws JSONException {
		MATCH object = null;
		if (data == null) {
			return object;
		}
		object = new MATCH();
		// recordId, tagId and recordType use optInt, so {"recordType":"3"} still gives 3, while a
		// non-numeric string such as "a" gives 0.
		object.recordId = data.optInt("recordId", 0);
		object.textContent = data.optString("textContent", "");
		object.tagId = data.optInt("tagId", 0);
		object.dateTime = data.optString("dateTime", "");
		object.age = data.optString("age", "");
		object.recordType = data.optInt("recordType", 0);
		// pkResult is kept as raw text with no parsing.
		object.pkResult = data.optString("pkResult", "");
		return object;
	}
}
