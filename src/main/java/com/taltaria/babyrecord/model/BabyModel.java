/*
 * Wraps the server calls that add, edit, delete and load a baby, delete a record and award sharing
 * points, all through the inherited aq helper. Each method builds a BeeCallback that first hands
 * the reply to the base callback. When the JSON status is 1, the callback updates local state and
 * passes the reply on with OnMessageResponse, keyed by the endpoint constant. Credentials (userId
 * and checkKey) come from the "userInfo" preferences that LoginModel fills in, and several replies
 * write the returned point balance back there. Every call except shareAddPoint shows a progress
 * dialog while it runs.
 */
package com.taltaria.babyrecord.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BeeCallback;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.table.BABYINFO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyModel extends BaseModel {

	/**
	 * Opened on the same "userInfo" file that LoginModel writes, so a login must have stored
	 * userId and checkKey before these requests carry real credentials.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * One editor is kept for the object's lifetime, and each callback commits through it right
	 * after putting the new point value.
	 */
	private SharedPreferences.Editor editor;
	public BabyModel(Context context) {
		super(context);
		sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	
	/**
	 * Filled only by getBabyInfo when the reply has status 1; listeners read it after
	 * OnMessageResponse, and it keeps its previous value (null at first) when a fetch fails.
	 */
	public BABYINFO babyinfo;

	/**
	 * 功能：新增宝贝
	 */
	public void addBaby(String name,String birthday,String sex,String pic) {

		// Sends the new baby's fields with the stored credentials; on success it saves the
		// returned point balance and then notifies listeners with Constant.ADD_BABY.
		String url = Constant.ADD_BABY;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base handling runs first for every reply, including failed ones where jo is
				// null.
				BabyModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					// optInt yields 0 when "status" is missing, so such a reply counts as a
					// failure and listeners hear nothing.
					if (jo.optInt("status") == 1) {
						editor.putString("point", jo.optString("point"));
						// commit writes synchronously, so listeners called on the next line
						// already see the new point value in preferences.
						editor.commit();
						
						OnMessageResponse(url, Constant.ADD_BABY, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		// Falls back to 0 when no login has stored a user yet.
		int userId = sharedPreferences.getInt("userId", 0);
		String checkKey = sharedPreferences.getString("checkKey", "");
		params.put("userId", userId+"");
		params.put("checkKey", checkKey);
		params.put("name", name);
		params.put("birthDay", birthday);
		params.put("sex", sex);
		params.put("pic", pic);
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pb = new ProgressDialog(mContext);
		pb.setMessage("请稍后...");
		aq.progress(pb).ajax(cb);
	}
	
	/**
	 * 功能：删除宝贝
	 */
	public void deleteBaby(int babyId) {

		// Unlike the other calls here, listeners are notified whatever the status is, so a handler
		// of Constant.DELETE_BABY must check "status" itself; the point balance is saved only on
		// status 1.
		String url = Constant.DELETE_BABY;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				BabyModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					if (jo.optInt("status") == 1) {
						editor.putString("point", jo.optString("point"));
						editor.commit();
					}
					OnMessageResponse(url, Constant.DELETE_BABY, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		int userId = sharedPreferences.getInt("userId", 0);
		String checkKey = sharedPreferences.getString("checkKey", "");
		params.put("userId", userId+"");
		params.put("checkKey", checkKey);
		params.put("babyId", babyId+"");		
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pb = new ProgressDialog(mContext);
		pb.setMessage("请稍后...");
		aq.progress(pb).ajax(cb);
	}
	
	/**
	 * 功能：编辑宝贝
	 */
	public void editBaby(int babyId,String name,String birthday,String sex,String pic) {

		// Same request shape as addBaby plus babyId; a successful reply notifies listeners but
		// leaves the stored point balance unchanged.
		String url = Constant.EDIT_BABY;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				BabyModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					if (jo.optInt("status") == 1) {

						
						OnMessageResponse(url, Constant.EDIT_BABY, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		int userId = sharedPreferences.getInt("userId", 0);
		String checkKey = sharedPreferences.getString("checkKey", "");
		params.put("userId", userId+"");
		params.put("checkKey", checkKey);
		params.put("babyId", babyId+"");
		params.put("name", name);
		params.put("birthDay", birthday);
		params.put("sex", sex);
		params.put("pic", pic);
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pb=new ProgressDialog(mContext);
		pb.setMessage("请稍后...");
		aq.progress(pb).ajax(cb);
	}
	
	/**
	 * Loads the baby chosen in MyApplication.babyId, passing it and netStatus=2 in the query
	 * string with no form parameters; on success it parses the reply into babyinfo before
	 * notifying listeners.
	 */
	public void getBabyInfo() {
		String url = Constant.BABY_INFO+"?babyId="+MyApplication.babyId+"&netStatus=2";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				BabyModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					if (jo.optInt("status") == 1) {
						// Parsed before the notification so that listeners can read babyinfo
						// straight away.
						babyinfo = BABYINFO.fromJson(jo);
						OnMessageResponse(url, Constant.BABY_INFO, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		};
		cb.url(url).type(JSONObject.class);
		ProgressDialog pb=new ProgressDialog(mContext);
		pb.setMessage("请稍后...");
		aq.progress(pb).ajax(cb);
	}
	
	/**
	 * 功能：删除记录
	 */
	public void deleteRecord(int babyId,int recordId,int recordType) {

		// Sends the record id and type together with the baby id and credentials; on status 1 the
		// point balance is saved before Constant.DELETE_RECORD listeners run.
		String url = Constant.DELETE_RECORD;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				BabyModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					if (jo.optInt("status") == 1) {
						
						editor.putString("point", jo.optString("point"));
						editor.commit();
						OnMessageResponse(url, Constant.DELETE_RECORD, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		int userId = sharedPreferences.getInt("userId", 0);
		String checkKey = sharedPreferences.getString("checkKey", "");
		params.put("recordId", recordId+"");
		params.put("recordType", recordType+"");
		params.put("userId", userId+"");
		params.put("checkKey", checkKey);
		params.put("babyId", babyId+"");
		
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pb=new ProgressDialog(mContext);
		pb.setMessage("请稍后...");
		aq.progress(pb).ajax(cb);
	}
	
	/**
	 * 功能：分享得积分
	 *
	 */
	public void shareAddPoint() {
		// Sends only the credentials and runs without a progress dialog; on status 1 it stores the
		// new point balance and notifies Constant.SHARE_ADD_POINT listeners.
		String url = Constant.SHARE_ADD_POINT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				BabyModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					if (jo.optInt("status") == 1) {
						editor.putString("point", jo.optString("point"));
						editor.commit();
						
						OnMessageResponse(url, Constant.SHARE_ADD_POINT, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		};

		String checkKey = sharedPreferences.getString("checkKey", "");
		int userId = sharedPreferences.getInt("userId", 0);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId+"");
		params.put("checkKey", checkKey);

		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
}
