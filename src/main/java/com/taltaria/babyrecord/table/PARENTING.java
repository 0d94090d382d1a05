/*
 * Flattens a JSON object with nested "weather" and "parenting" objects into one PARENTING row:
 * three fields from "parenting" and temperature from "weather".
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PARENTING")
public class PARENTING extends Model {
	@Column(name = "clothing")
	public String clothing;
	@Column(name = "cold")
	public String cold;
	@Column(name = "outdoor")
	public String outdoor;
	@Column(name = "temperature")
	public String temperature;

	public static PARENTING fromJson(JSONObject data) throws JSONException {
		PARENTING object = null;
		if (data == null) {
			return object;
		}
		// getJSONObject throws JSONException if either nested key is absent or not an object, so
		// those two keys are required; inside them, absent strings become "".
		JSONObject weatherObj = data.getJSONObject("weather");
		JSONObject parentObj = data.getJSONObject("parenting");

		object = new PARENTING();
		object.clothing = parentObj.optString("clothing", "");
		object.cold = parentObj.optString("cold", "");
		object.outdoor = parentObj.optString("outdoor", "");
		object.temperature = weatherObj.optString("temperature", "");
		return object;
	}
}
