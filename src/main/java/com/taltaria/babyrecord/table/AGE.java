/*
 * Turns a JSON object into an AGE row model holding a year string and an integer id.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "AGE")
public class AGE extends Model {
	@Column(name = "year")
	public String year;
	@Column(name = "ageId")
	public int ageId;

	public static AGE fromJson(JSONObject data) throws JSONException {
		AGE object = null;
		if (data == null) {
			return object;
		}
		object = new AGE();
		object.year = data.optString("year", "");
		// ageId comes from the key "id"; {"id":3,"year":"2"} gives ageId 3 and year "2".
		object.ageId = data.optInt("id", 0);
		return object;
	}
}
