/*
 * Builds a RANDOM row from a JSON record, including its nested image list. fromJson creates a
 * fresh instance, fills the scalar fields, and converts each element of "imgs" through
 * IMAGES.fromJson.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "RANDOM")
public class RANDOM extends Model{
	
	@Column(name = "recordId")
	public int recordId;//记录id
	
	@Column(name = "mood")
	public int mood;//心情
	
	@Column(name = "textContent")
	public String textContent;//文字内容
	
	public ArrayList<IMAGES> images = new ArrayList<IMAGES>();//图片数组
	
	@Column(name = "dateTime")
	public String dateTime;//时间
	
	@Column(name = "location")
	public String location;//地点
	
	public static RANDOM fromJson(JSONObject json) throws JSONException {
		if (json == null)
			return null;

		RANDOM item = new RANDOM();
		item.recordId = json.optInt("recordId");
		item.mood = json.optInt("mood");
		item.textContent = json.optString("textContent");
		// An absent or non-array "imgs" leaves the list empty. getJSONObject throws JSONException
		// if an element is not an object.
		JSONArray array = json.optJSONArray("imgs");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				IMAGES image = IMAGES.fromJson(object);
				item.images.add(image);
			}
		}
		
		item.dateTime = json.optString("dateTime");
		item.location = json.optString("location");

		return item;
	}

}
