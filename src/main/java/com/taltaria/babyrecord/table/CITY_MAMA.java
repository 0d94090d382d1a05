/*
 * Turns a JSON object into a CITY_MAMA row model with a group id, a city id and a city name.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CITY_MAMA")
public class CITY_MAMA extends Model {
	@Column(name = "groupId")
	public int groupId;
	@Column(name = "cityId")
	public int cityId;
	@Column(name = "cityName")
	public String cityName;

	public static CITY_MAMA fromJson(JSONObject data) throws JSONException {
		CITY_MAMA object = null;
		if (data == null) {
			return object;
		}
		object = new CITY_MAMA();
		object.groupId = data.optInt("groupId", 0);
		// Unlike CITY, cityId here is read from the key "cityId", not "id"; a payload carrying
		// only "id" leaves cityId at 0.
		object.cityId = data.optInt("cityId", 0);
		object.cityName = data.optString("cityName", "");
		return object;
	}
}
