/*
 * Builds a MATCHING row model from a JSON object with normal and user variants of earliest, later
 * and average values, plus largeThan and leve. Only largeThan and the two AverageDay fields are
 * integers; the other seven are strings.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MATCHING")
public class MATCHING extends Model {
	@Column(name = "largeThan")
	public int largeThan;
	@Column(name = "leve")
	public String leve;
	@Column(name = "normalEarliest")
	public String normalEarliest;
	@Column(name = "normalLater")
	public String normalLater;
	@Column(name = "normalAverage")
	public String normalAverage;
	@Column(name = "normalAverageDay")
	public int normalAverageDay;
	@Column(name = "userAverage")
	public String userAverage;
	@Column(name = "userAverageDay")
	public int userAverageDay;
	@Column(name = "userEarliest")
	public String userEarliest;
	@Column(name = "userLater")
	public String userLater;

	public static MATCHING fromJson(JSONObject data) throws JSONException {
		MATCHING object = null;
		if (data == null) {
			return object;
		}
		object = new MATCHING();
		// Every key is read by its own name; a missing largeThan, normalAverageDay or
		// userAverageDay becomes 0, and a missing string becomes "".
		object.largeThan = data.optInt("largeThan", 0);
		object.leve = data.optString("leve", "");
		object.normalEarliest = data.optString("normalEarliest", "");
		object.normalLater = data.optString("normalLater", "");
		object.normalAverage = data.optString("normalAverage", "");
		// Each average appears twice, as text in normalAverage or userAverage and as the int
		// normalAverageDay or userAverageDay, read from separate keys; nothing here keeps the pair
		// consistent.
		object.normalAverageDay = data.optInt("normalAverageDay", 0);
		object.userAverage = data.optString("userAverage", "");
		object.userAverageDay = data.optInt("userAverageDay", 0);
		object.userEarliest = data.optString("userEarliest", "");
		object.userLater = data.optString("userLater", "");
		return object;
	}
}
