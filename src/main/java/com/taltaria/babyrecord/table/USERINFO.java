/*
 * Parses the user profile from JSON and, as a side effect, replaces the stored baby rows with the
 * babies listed in it. The profile itself is returned unsaved, while each baby is saved as soon as
 * it is parsed.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;
import com.external.activeandroid.query.Delete;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息表
 *
 */
@Table(name = "USERINFO")
public class USERINFO extends Model{
	@Column(name = "userId")
	public int userId;
	
	@Column(name = "userPic")
	public String userPic;
	
	@Column(name = "userName")
	public String userName;
	
	@Column(name = "mobile")
	public String mobile;
	
	@Column(name = "email")
	public String email;
	
	@Column(name = "qq")
	public String qq;
	
	@Column(name = "address")
	public String address;
	
	@Column(name = "point")
	public String point;
	
	public ArrayList<BABY> babys = new ArrayList<BABY>();
	
	public static USERINFO fromJson(JSONObject json) throws JSONException {
		if (json == null)
			return null;

		USERINFO item = new USERINFO();
		item.userId = json.optInt("userId");
		item.userPic = json.optString("userPic");
		item.userName = json.optString("userName");
		item.mobile = json.optString("mobile");
		item.email = json.optString("email");
		item.qq = json.optString("qq");
		item.address = json.optString("address");
		item.point = json.optString("point");
		JSONArray array = json.optJSONArray("baby");
		if (array != null) {
			// Clears the whole BABY table so that babies absent from the new list do not remain
			// stored. This runs only when the "baby" array is present, so JSON without it keeps
			// the stored rows.
			new Delete().from(BABY.class).execute();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				BABY baby = BABY.fromJson(object);
				item.babys.add(baby);
				baby.save();
			}
		}
		return item;

	}
	
}
