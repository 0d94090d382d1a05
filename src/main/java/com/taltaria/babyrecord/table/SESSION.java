/*
 * Holds the login session as one shared in-memory instance. fromJson writes the user id and both
 * keys from JSON into that instance instead of creating a new one.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session数据对象
 *
 */
@Table(name = "SESSION")
public class SESSION extends Model{
	
	private static SESSION instance = null;

	@Column(name = "singleKey")
	public String singleKey; 
	
	@Column(name = "checkKey")
	public String checkKey; 
	
	@Column(name = "userId")
	public int userId;
	
	public static SESSION getInstance() {
		if (instance == null) {
			instance = new SESSION();
		}
		return instance;
	}
	
	public static SESSION fromJson(JSONObject json) throws JSONException {
		if (json == null)
			return null;

		// Because the singleton is reused, every reference obtained earlier from getInstance sees
		// the new values after this call.
		SESSION item = SESSION.getInstance();
		item.userId = json.optInt("userId");
		item.checkKey = json.optString("checkKey");
		item.singleKey = json.optString("singleKey");
		
		return item;
	}
}
