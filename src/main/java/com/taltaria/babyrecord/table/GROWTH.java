/*
 * Builds a GROWTH row model from a JSON object: an integer recordId plus six string columns copied
 * from keys of the same name.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "GROWTH")
public class GROWTH extends Model {
	@Column(name = "recordId")
	public int recordId;
	@Column(name = "dateTime")
	public String dateTime;
	@Column(name = "height")
	public String height;
	@Column(name = "weight")
	public String weight;
	@Column(name = "BPD")
	public String BPD;
	@Column(name = "headcirc")
	public String headcirc;
	@Column(name = "FL")
	public String FL;

	/**
	 * A null argument returns null; an absent recordId becomes 0.
	 */
	public static GROWTH fromJson(JSONObject data) throws JSONException {
		GROWTH object = null;
		if (data == null) {
			return object;
		}
		object = new GROWTH();
		object.recordId = data.optInt("recordId", 0);
		object.dateTime = data.optString("dateTime", "");
		// height, weight, BPD, headcirc and FL are stored as strings: "65.5" is kept as sent, an
		// absent key gives "", and nothing here parses them as numbers.
		object.height = data.optString("height", "");
		object.weight = data.optString("weight", "");
		object.BPD = data.optString("BPD", "");
		object.headcirc = data.optString("headcirc", "");
		object.FL = data.optString("FL", "");
		return object;
	}
}
