/*
 * Builds an ADS row model from a JSON object, reading integer and string columns with defaults
 * instead of failing on absent keys.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ADS")
public class ADS extends Model {
	@Column(name = "cityId")
	public int cityId;
	@Column(name = "adsId")
	public int adsId;
	@Column(name = "name")
	public String name;

	public static ADS fromJson(JSONObject data) throws JSONException {
		ADS object = null;
		if (data == null) {
			return object;
		}
		object = new ADS();
		object.cityId = data.optInt("cityId", 0);
		// adsId is read from the key "id", not "adsId"; {"id":5} gives adsId 5, and a missing key
		// leaves 0.
		object.adsId = data.optInt("id", 0);
		object.name = data.optString("name", "");
		return object;
	}
}
