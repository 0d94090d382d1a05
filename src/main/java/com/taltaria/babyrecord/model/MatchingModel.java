/*
 * Sends two requests through the inherited `aq` query object and keeps their parsed results in
 * public fields that listeners read once `OnMessageResponse` fires. `fetchMatching` builds a GET
 * URL from the tag, date, record and `MyApplication.babyId`, and parses a status-1 reply into
 * `matching`. `getTag` loads a tag list, replaces `tagList` and saves each `TAG` inside one
 * ActiveAndroid transaction. Both callbacks hand every response to the base `callback` first, then
 * stop on a null body.
 */
package com.taltaria.babyrecord.model;

import android.app.ProgressDialog;
import android.content.Context;

import com.external.activeandroid.ActiveAndroid;
import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BeeCallback;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.table.MATCHING;
import com.taltaria.babyrecord.table.TAG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配对 model
 * 
 *
 */
public class MatchingModel extends BaseModel {
	/**
	 * Assigned only on a status-1 reply, so it stays null until the first success and keeps its
	 * old value after a failure.
	 */
	public MATCHING matching;
	/**
	 * Replaced only when a reply carries a non-empty `tags` array; otherwise the previous tags
	 * stay.
	 */
	public ArrayList<TAG> tagList = new ArrayList<TAG>();

	public MatchingModel(Context context) {
		super(context);
	}

	/**
	 * 发起配对
	 * 
	 * @param tagid
	 * @param dateTime
	 * @param recordId
	 */
	public void fetchMatching(int tagid, String dateTime, int recordId) {
		// Values are appended as given, e.g. tagid 3 and recordId 7 give
		// `...&tagId=3&dateTime=<dateTime>&recordId=7`.
		String url = Constant.PK + "?" + "babyId=" + MyApplication.babyId
				+ "&tagId=" + tagid + "&dateTime=" + dateTime + "&recordId="
				+ recordId;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// Runs before the null check, so the base class sees failed requests too.
				MatchingModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					int status_ = jo.optInt("status");
					// Any other status ends here silently, with no listener notified.
					if (status_ == 1) {
						matching = MATCHING.fromJson(jo);
						OnMessageResponse(url, Constant.PK, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		cb.url(url).type(JSONObject.class);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		aq.progress(pd).ajax(cb);
	}
	
	public void getTag() {
		String url = Constant.GET_FIRST_TAG;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MatchingModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					int status_ = jo.optInt("status");
					if(status_ == 1) {
						JSONArray dataJsonArray = jo.optJSONArray("tags");
		                if (dataJsonArray != null && dataJsonArray.length() > 0) {
		                	tagList.clear();
		                	
			                // The saves run in one transaction: if `getJSONObject` throws partway,
			                // `endTransaction` runs without `setTransactionSuccessful` and the
			                // rows are not committed, though `tagList` keeps the tags already
			                // added.
			                ActiveAndroid.beginTransaction();
							try {
								for (int i = 0; i < dataJsonArray.length(); i++) {
					            	JSONObject tagJsonObject = dataJsonArray.getJSONObject(i);
					            	TAG tag = TAG.fromJson(tagJsonObject);
					            	tagList.add(tag);
					            	tag.save();
					            }
							    ActiveAndroid.setTransactionSuccessful();
							}
							finally {
							    ActiveAndroid.endTransaction();
							}
		                
		                	// Listeners hear only after the database writes are committed, and
		                	// never when the array is empty or missing.
		                	OnMessageResponse(url, Constant.GET_FIRST_TAG, jo, status);
		                }
						
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		cb.url(url).type(JSONObject.class);
		// Unlike `fetchMatching`, this request shows no progress dialog.
		aq.ajax(cb);
	}

	

}
