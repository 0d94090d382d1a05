/*
 * Maps one JSON object for a topic the user took part in onto an ActiveAndroid row. fromJson
 * copies each key into its matching column field and returns a new instance that has not been
 * saved.
 */
package com.taltaria.babyrecord.table;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参与的话题
 */
@Table(name = "PARTICIPATE")
public class PARTICIPATE extends Model{

	/**
	 * Filled from the JSON key "id", not from a key named "topicId".
	 */
	@Column(name = "topicId")
	public int topicId;

	@Column(name = "userId")
	public int userId;//用户id

	@Column(name = "isTop")
	public int isTop;//是否置顶

	@Column(name = "title")
	public String title;//标题

	@Column(name = "date")
	public String date;//日期

	@Column(name = "replayNum")
	public int replayNum;//回复数

	@Column(name = "showImage")
	public String showImage;//展示图片
	
	@Column(name = "userName")
	public String userName;//参与人的姓名
	
	@Column(name = "type")
	public int type;//类型

	/**
	 * Returns null for a null object. No key is required: a missing numeric key becomes 0 through
	 * optInt, and a missing string key becomes an empty string through optString.
	 */
	public static PARTICIPATE fromJson(JSONObject json) throws JSONException {
		if (json == null)
			return null;
		PARTICIPATE item = new PARTICIPATE();
		item.topicId = json.optInt("id");
		item.userId = json.optInt("userId");
		item.isTop = json.optInt("isTop");
		item.title = json.optString("title");
		item.date = json.optString("date");
		item.replayNum = json.optInt("replayNum");
		item.showImage = json.optString("showImage");
		item.userName = json.optString("userName");
		item.type = json.optInt("type");

		return item;
	}
}
