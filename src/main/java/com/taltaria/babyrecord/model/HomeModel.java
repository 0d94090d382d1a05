/*
 * Loads the record index for the current baby in one request. On status 1 it caches the raw reply
 * as "RECORD_INDEX", rebuilds recordlist from the "record" array, and then notifies listeners with
 * the RECORD_INDEX tag. Any other status leaves both the list and the cache file as they were.
 */
package com.taltaria.babyrecord.model;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BeeCallback;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.table.RECORD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：首页记录栏目，结果存到 RECORD_INDEX（学习栏目的广告条读它）
 */
public class HomeModel extends BaseModel {
	public ArrayList<RECORD> recordlist = new ArrayList<RECORD>();

	public HomeModel(Context context) {
		super(context);
	}

	public void recordIndex() {
		// babyId is read from MyApplication when the call is made.
		String url = Constant.RECORD_INDEX + "?babyId=" + MyApplication.babyId;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HomeModel.this.callback(url, jo, status);
				try {
					if (jo.optInt("status") == 1) {
						writeToSd(jo.toString(), "RECORD_INDEX");
						recordlist.clear();
						JSONArray records = jo.optJSONArray("record");
						// A reply without "record" gives an empty list, and listeners are still
						// notified.
						for (int i = 0; records != null && i < records.length(); i++) {
							recordlist.add(RECORD.fromJson(records.getJSONObject(i)));
						}
						OnMessageResponse(url, Constant.RECORD_INDEX, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class);
		aq.ajax(cb);
	}
}
