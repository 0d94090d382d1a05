/*
 * Maps a JSON object to a BABYINFO row model made only of string columns, each taken from the key
 * with the same name.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "BABYINFO")
public class BABYINFO extends Model {
	@Column(name = "name")
	public String name;
	@Column(name = "age")
	public String age;
	@Column(name = "birthDay")
	public String birthDay;
	@Column(name = "pic")
	public String pic;
	@Column(name = "showPic")
	public String showPic;
	@Column(name = "sex")
	public String sex;

	/**
	 * A null argument returns null. No id is read, so a built object carries no key from the JSON;
	 * sex holds whatever string the JSON gives, "" when absent.
	 */
	public static BABYINFO fromJson(JSONObject data) throws JSONException {
		BABYINFO object = null;
		if (data == null) {
			return object;
		}
		object = new BABYINFO();
		object.name = data.optString("name", "");
		object.age = data.optString("age", "");
		object.birthDay = data.optString("birthDay", "");
		object.pic = data.optString("pic", "");
		object.showPic = data.optString("showPic", "");
		object.sex = data.optString("sex", "");
		return object;
	}
}
