/*
 * Wraps a single topic type integer from JSON into a new unsaved TYPE row. Null input gives null,
 * and a missing key gives 0.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "TYPE")
public class TYPE extends Model{
	
	@Column(name = "type")
	public int type;//话题type
	
	public static TYPE fromJson(JSONObject json) throws JSONException {
		if (json == null)
			return null;

		TYPE item = new TYPE();
		item.type = json.optInt("type");

		return item;
	}
}
