/*
 * Builds a DAY_RECORD from a JSON object: a dateTime string plus a list filled, in array order, by
 * passing each "recordTypes" element to TYPE.fromJson.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "DAY_RECORD")
public class DAY_RECORD extends Model {
	public ArrayList<TYPE> types = new ArrayList<TYPE>();
	@Column(name = "dateTime")
	public String dateTime;

	public static DAY_RECORD fromJson(JSONObject data) throws JSONException {
		DAY_RECORD object = null;
		if (data == null) {
			return null;
		}
		object = new DAY_RECORD();

		// A missing or non-array "recordTypes" leaves types empty; an element that is not an
		// object makes getJSONObject throw JSONException, so no record is returned.
		JSONArray items = data.optJSONArray("recordTypes");
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				TYPE type = TYPE.fromJson(item);
				object.types.add(type);
			}
		}
		object.dateTime = data.optString("dateTime", "");
		return object;
	}

}
