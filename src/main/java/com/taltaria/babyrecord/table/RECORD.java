/*
 * Turns a JSON record into a RECORD row holding type, mood, text, time, place, baby age and growth
 * measurements. It also carries an in-memory image list parsed through IMAGES.fromJson. fromJson
 * returns a new unsaved instance and accepts missing keys.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "RECORD")
public class RECORD extends Model{
	
	/**
	 * Set from the JSON key "id", not from a key named "record_id".
	 */
	@Column(name = "record_id")
	public int record_id;//记录id
	
	@Column(name = "recordType")
	public int recordType;//记录类型
	
	@Column(name = "mood")
	public int mood;//心情
	
	@Column(name = "content")
	public String content;//内容
	
	public ArrayList<IMAGES> images = new ArrayList<IMAGES>();//图片数组
	
	@Column(name = "dateTime")
	public String dateTime;//时间
	
	@Column(name = "babyAge")
	public String babyAge;//宝宝的年龄
	
	@Column(name = "location")
	public String location;//地点
	
	/**
	 * The measurements are kept as the strings the JSON gives, so a missing key yields an empty
	 * string rather than 0.
	 */
	@Column(name = "height")
	public String height;//身高
	
	@Column(name = "weight")
	public String weight;//体重
	
	@Column(name = "BPD")
	public String BPD;//BPD
	
	@Column(name = "headcirc")
	public String headcirc;//头围
	
	@Column(name = "FL")
	public String FL;//長骨轴
	
	public static RECORD fromJson(JSONObject json) throws JSONException {
		if (json == null)
			return null;

		RECORD item = new RECORD();
		item.record_id = json.optInt("id");
		item.recordType = json.optInt("recordType");
		item.mood = json.optInt("mood");
		item.content = json.optString("content");
		// Only a JSON array that is present gets walked. Each element must be an object, or
		// getJSONObject throws JSONException.
		JSONArray array = json.optJSONArray("imgs");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				IMAGES image = IMAGES.fromJson(object);
				item.images.add(image);
			}
		}
		
		item.dateTime = json.optString("dateTime");
		item.babyAge = json.optString("babyAge");
		item.location = json.optString("location");
		
		item.height = json.optString("height");
		item.weight = json.optString("weight");
		item.BPD = json.optString("BPD");
		item.headcirc = json.optString("headcirc");
		item.FL = json.optString("FL");

		return item;
	}

}
