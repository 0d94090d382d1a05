/*
 * Loads the current baby's daily PK match records page by page into matchList. fetchMatch clears
 * the list and asks for page 0, while fetchMatchMore derives the next page index from how many
 * records the list already holds and appends to it. Both use the baby in MyApplication.babyId,
 * show a progress dialog, and notify listeners under Constant.FIRST_PK on status 1.
 */
package com.taltaria.babyrecord.model;

import android.app.ProgressDialog;
import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BeeCallback;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.table.MATCH;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：抽离比赛的通用属性、接口操作
 */
public class MatchModel extends BaseModel {
	public MatchModel(Context context) {
		super(context);
	}
	/**
	 * Shared by both fetches; its size decides which page fetchMatchMore requests, so entries
	 * added elsewhere would shift that page index.
	 */
	public ArrayList<MATCH> matchList = new ArrayList<MATCH>();
	/**
	 * 功能：用户每日数据PK
	 */
	public void fetchMatch() {

		String url = Constant.FIRST_PK+"?babyId="+ MyApplication.babyId+"&pageIndex="+0+"&pageSize="+PAGE_COUNT+"&netStatus=2";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MatchModel.this.callback(url, jo, status);
				try {
					if (jo.optInt("status") == 1) {

						JSONArray dataJsonArray= jo.optJSONArray("record");
						
						// Cleared before parsing, so a reply with a missing or empty "record"
						// array leaves the list empty.
						matchList.clear();
						if (dataJsonArray!=null&& dataJsonArray.length()>0) {
							matchList.clear();
							for (int i = 0; i < dataJsonArray.length(); i++) {
								// A JSONException ends parsing; records already added stay in the
								// list and listeners are not notified.
								JSONObject matchListJsonObject = dataJsonArray.getJSONObject(i);
								MATCH match = MATCH.fromJson(matchListJsonObject);
								matchList.add(match);
							}
						}		

						OnMessageResponse(url, Constant.FIRST_PK, jo, status);
					}
				} catch (JSONException e) {
					
				}
			}
		};
		cb.url(url).type(JSONObject.class);
		ProgressDialog pb=new ProgressDialog(mContext);
		pb.setMessage("请稍后...");
		aq.progress(pb).ajax(cb);
	}
	
	public void fetchMatchMore() {
		// With PAGE_COUNT 10, 20 records give ceil(2.0) = 2, so page 2 is next; 15 records give
		// ceil(1.5) = 2 as well, and an empty list gives page 0.
		int page = (int)Math.ceil((double)matchList.size()/PAGE_COUNT);
		String url = Constant.FIRST_PK+"?babyId="+ MyApplication.babyId+"&pageIndex="+page+"&pageSize="+PAGE_COUNT+"&netStatus=2";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MatchModel.this.callback(url, jo, status);
				try {
					if (jo.optInt("status") == 1) {
						
						JSONArray dataJsonArray= jo.optJSONArray("record");
						if (dataJsonArray!=null&& dataJsonArray.length()>0) {
							for (int i = 0; i < dataJsonArray.length(); i++) {
								JSONObject matchListJsonObject = dataJsonArray.getJSONObject(i);
								MATCH match = MATCH.fromJson(matchListJsonObject);
								matchList.add(match);
							}
						}
						
						// Uses the same key as fetchMatch, so listeners handle first and later
						// pages alike and read the grown matchList.
						OnMessageResponse(url, Constant.FIRST_PK, jo, status);
					}
				} catch (JSONException e) {
					
				}
			}
		};
		cb.url(url).type(JSONObject.class);
		ProgressDialog pb=new ProgressDialog(mContext);
		pb.setMessage("请稍后...");
		aq.progress(pb).ajax(cb);
	}
	
	/**
	 * Page size sent to the server and divisor for the page index; the two must agree for paging
	 * to line up.
	 */
	public static final int PAGE_COUNT = 10;
}
