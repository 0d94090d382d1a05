/*
 * Maps one JSON object onto an AD row model with three columns; fromJson fills an in-memory
 * instance and writes nothing to the table.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "AD")
public class AD extends Model {
	@Column(name = "articalId")
	public int articalId;
	@Column(name = "title")
	public String title;
	@Column(name = "picUrl")
	public String picUrl;

	/**
	 * Returns null for a null input; a missing "articalId" becomes 0 and missing strings become
	 * "".
	 */
	public static AD fromJson(JSONObject data) throws JSONException {
		AD object = null;
		if (data == null) {
			return object;
		}
		object = new AD();
		object.articalId = data.optInt("articalId", 0);
		object.title = data.optString("title", "");
		object.picUrl = data.optString("picUrl", "");
		return object;
	}
}
