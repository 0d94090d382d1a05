/*
 * Builds a CITY row model from a JSON object holding a parent id, an id and a name.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CITY")
public class CITY extends Model {
	@Column(name = "parentId")
	public int parentId;
	@Column(name = "cityId")
	public int cityId;
	@Column(name = "cityName")
	public String cityName;

	public static CITY fromJson(JSONObject data) throws JSONException {
		CITY object = null;
		if (data == null) {
			return object;
		}
		object = new CITY();
		object.parentId = data.optInt("parentId", 0);
		object.cityName = data.optString("cityName", "");
		// cityId is read from "id", while parentId keeps its own key; {"id":4,"parentId":1} gives
		// cityId 4 and parentId 1.
		object.cityId = data.optInt("id", 0);
		return object;
	}
}
