/*
 * Converts one JSON object into a BABY row model. Every column is copied from the key of the same
 * name except baby_id, which comes from "id".
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "BABY")
public class BABY extends Model {
	@Column(name = "baby_id")
	public int baby_id;
	@Column(name = "name")
	public String name;
	@Column(name = "recordNum")
	public String recordNum;
	@Column(name = "age")
	public String age;
	@Column(name = "birthDay")
	public String birthDay;
	@Column(name = "pic")
	public String pic;

	public static BABY fromJson(JSONObject data) throws JSONException {
		BABY object = null;
		if (data == null) {
			return object;
		}
		object = new BABY();
		// {"id":12,"name":"x"} gives baby_id 12 and name "x", with recordNum, age, birthDay and
		// pic left as ""; recordNum and age are kept as strings, not numbers.
		object.baby_id = data.optInt("id", 0);
		object.name = data.optString("name", "");
		object.recordNum = data.optString("recordNum", "");
		object.age = data.optString("age", "");
		object.birthDay = data.optString("birthDay", "");
		object.pic = data.optString("pic", "");
		return object;
	}
}
