/*
 * Turns a JSON object into an IMAGES row model with an image id and two URL strings.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "IMAGES")
public class IMAGES extends Model {
	@Column(name = "imgId")
	public int imgId;
	@Column(name = "thumbUrl")
	public String thumbUrl;
	@Column(name = "bigUrl")
	public String bigUrl;

	public static IMAGES fromJson(JSONObject data) throws JSONException {
		IMAGES object = null;
		if (data == null) {
			return object;
		}
		object = new IMAGES();
		// An absent imgId becomes 0 and absent URLs become "", so an empty value is marked by ""
		// rather than null.
		object.imgId = data.optInt("imgId", 0);
		object.thumbUrl = data.optString("thumbUrl", "");
		object.bigUrl = data.optString("bigUrl", "");
		return object;
	}
}
