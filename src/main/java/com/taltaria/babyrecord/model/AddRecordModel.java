/*
 * Sends the app's record-creation and record-editing requests to the server and routes each JSON
 * reply back to listeners through OnMessageResponse, keyed by an endpoint constant. Most request
 * methods read userId and checkKey from the private "userInfo" preferences into the form
 * parameters, attach them to a BeeCallback, and hand it to the shared AQuery instance, often
 * behind a non-cancelable progress dialog. Every callback first passes the reply to the BaseModel
 * callback, and then notifies listeners only when the reply's status is 1, except in addNote and
 * addGrowing. Successful adds and shares write the returned point value back into the same
 * preferences. The fetch methods fill tagList, random or growth before notifying, so listeners can
 * read those fields in their handlers.
 */
package com.taltaria.babyrecord.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.external.activeandroid.ActiveAndroid;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BeeCallback;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.table.GROWTH;
import com.taltaria.babyrecord.table.RANDOM;
import com.taltaria.babyrecord.table.TAG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRecordModel extends BaseModel {

	/**
	 * Replaced by getTag only when a reply carries a non-empty tags array; otherwise it keeps its
	 * previous entries.
	 */
	public ArrayList<TAG> tagList = new ArrayList<TAG>(); // 增加记录的标签
	/**
	 * Set by getRandomForEdit from the whole reply on status 1; null until such a reply arrives.
	 */
	public RANDOM random;
	/**
	 * Set by getGrowingForEdit from the whole reply on status 1; null until such a reply arrives.
	 */
	public GROWTH growth;

	private SharedPreferences sharedPreferences;
	/**
	 * Created once and reused by every callback that stores point; each put is followed at once by
	 * commit, so the value is written before listeners run.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Written by the shareAddPoint callback from the reply's isfirst field for any status; a
	 * missing field gives 0.
	 */
	int isfirst;

	public AddRecordModel(Context context) {
		super(context);

		sharedPreferences = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);

		editor = sharedPreferences.edit();
	}

	public void addNote(String content, JSONArray imgs, String location,
			String dateTime, String mood) {
		final String url = Constant.ADD_RANDOM;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// BaseModel handling runs before anything specific to this request.
				AddRecordModel.this.callback(url, jo, status);

				try {
					int STATUS = jo.optInt("status");

					// Here point is stored on status 1, as addFirst and addFast do, but listeners
					// are notified whatever the status.
					if (STATUS == 1) {
						String point = jo.optString("point");
						editor.putString("point", point);
						editor.commit();
					}

					OnMessageResponse(url, Constant.ADD_RANDOM, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			};
		};
		// imgs travels as a JSONArray, which is why this map holds Object values rather than
		// String.
		Map<String, Object> params = new HashMap<String, Object>();
		// userId and checkKey are read from preferences on each call, so values saved there later
		// are picked up by the next request.
		int userId = sharedPreferences.getInt("userId", 0);
		String checkKey = sharedPreferences.getString("checkKey", "");
		params.put("userId", userId + "");
		params.put("checkKey", checkKey);
		// babyId comes from the application-wide MyApplication.babyId, unlike addFast, addGrowing
		// and editGrowing, which take it as an argument.
		params.put("babyId", MyApplication.babyId + "");
		params.put("textContent", content);
		params.put("imgs", imgs);
		params.put("location", location);
		params.put("dateTime", dateTime);
		params.put("mood", mood);
		cb.url(url).type(JSONObject.class).params(params);

		// The dialog is non-cancelable, so the user can't dismiss it; AQuery shows it while the
		// request runs and dismisses it afterwards.
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	/**
	 * 获取第一次的标签
	 */
	public void getTag() {
		// A plain GET with no parameters and no progress dialog.
		final String url = Constant.GET_FIRST_TAG;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				AddRecordModel.this.callback(url, jo, status);

				try {
					int STATUS = jo.optInt("status");
					if (STATUS == 1) {
						JSONArray dataJsonArray = jo.optJSONArray("tags");
						if (dataJsonArray != null && dataJsonArray.length() > 0) {
							// The list is cleared only after a non-empty array arrived, so an
							// empty or missing tags field leaves the earlier tags in place.
							tagList.clear();
							// All saves share one ActiveAndroid transaction; if getJSONObject
							// throws midway, setTransactionSuccessful is skipped and
							// endTransaction in finally rolls the saved rows back, while tagList
							// keeps the items added before the failure.
							ActiveAndroid.beginTransaction();
							try {
								for (int i = 0; i < dataJsonArray.length(); i++) 
								{
									JSONObject obj = dataJsonArray
											.getJSONObject(i);
									TAG tagItem = TAG.fromJson(obj);
									tagList.add(tagItem);

									tagItem.save();
								}
								ActiveAndroid.setTransactionSuccessful();
							} finally {
								ActiveAndroid.endTransaction();
							}
						}
						// Listeners are notified on status 1 even when tags was absent or empty,
						// so they can't assume tagList changed.
						OnMessageResponse(url, Constant.GET_FIRST_TAG, jo,
								status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};
		};
		cb.url(url).type(JSONObject.class);
		aq.ajax(cb);
	}

	/**
	 * 添加第一次
	 */
	public void addFirst(String dateTime, String action, int tagId) {
		final String url = Constant.ADD_FIRST;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				AddRecordModel.this.callback(url, jo, status);

				try {
					int STATUS = jo.optInt("status");
					// point is stored before listeners are told, so they can read the new value
					// from preferences in their handler.
					if (STATUS == 1) {
						String point = jo.optString("point");
						editor.putString("point", point);
						editor.commit();

						OnMessageResponse(url, Constant.ADD_FIRST, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};
		};

		// All values are sent as text; ints are turned into strings with + "", so tagId 5 becomes
		// "5".
		Map<String, String> params = new HashMap<String, String>();
		int userId = sharedPreferences.getInt("userId", 0);
		String checkKey = sharedPreferences.getString("checkKey", "");
		params.put("userId", userId + "");
		params.put("checkKey", checkKey);
		params.put("babyId", MyApplication.babyId + "");
		params.put("action", action);
		params.put("dateTime", dateTime);
		params.put("tagId", tagId + "");
		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	/**
	 * 闪光点添加
	 */
	public void addFast(int babyId, String textContent, String imgs,
			String dateTime) {
		final String url = Constant.ADD_FAST;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				AddRecordModel.this.callback(url, jo, status);

				try {
					int STATUS = jo.optInt("status");
					if (STATUS == 1) {
						String point = jo.optString("point");
						editor.putString("point", point);
						editor.commit();

						OnMessageResponse(url, Constant.ADD_FAST, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};
		};

		Map<String, String> params = new HashMap<String, String>();
		int userId = sharedPreferences.getInt("userId", 0);
		String checkKey = sharedPreferences.getString("checkKey", "");
		params.put("userId", userId + "");
		params.put("checkKey", checkKey);
		// Uses the babyId argument rather than MyApplication.babyId, and imgs is a String here,
		// not a JSONArray as in addNote.
		params.put("babyId", babyId + "");
		params.put("imgs", imgs);
		params.put("textContent", textContent);
		params.put("dateTime", dateTime);
		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	public void addGrowing(int babyId, String height, String weight,
			String BPD, String headcirc, String FL, String dateTime) {
		final String url = Constant.ADD_GROWING;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				AddRecordModel.this.callback(url, jo, status);

				try {
					int STATUS = jo.optInt("status");

					// As in addNote, point is stored on status 1 and listeners are notified for any
					// status.
					if (STATUS == 1) {
						String point = jo.optString("point");
						editor.putString("point", point);
						editor.commit();
					}

					OnMessageResponse(url, Constant.ADD_GROWING, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			};
		};

		// Measurements are passed through as the given strings; nothing here parses or checks
		// them.
		Map<String, String> params = new HashMap<String, String>();
		int userId = sharedPreferences.getInt("userId", 0);
		String checkKey = sharedPreferences.getString("checkKey", "");
		params.put("userId", userId + "");
		params.put("checkKey", checkKey);
		params.put("babyId", babyId + "");
		params.put("height", height);
		params.put("weight", weight);
		params.put("BPD", BPD);
		params.put("headcirc", headcirc);
		params.put("FL", FL);
		params.put("dateTime", dateTime);
		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setCancelable(false);
		pd.setMessage("请稍后...");
		aq.progress(pd).ajax(cb);
	}

	public void editFirst(int recordId, int recordType, String dateTime,
			String action, int tagId) {
		final String url = Constant.EDIT_FIRST;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				AddRecordModel.this.callback(url, jo, status);

				try {
					int STATUS = jo.optInt("status");
					// Edits store no point; listeners hear only of replies with status 1.
					if (STATUS == 1) {
						OnMessageResponse(url, Constant.EDIT_FIRST, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};
		};

		Map<String, String> params = new HashMap<String, String>();
		int userId = sharedPreferences.getInt("userId", 0);
		String checkKey = sharedPreferences.getString("checkKey", "");
		// recordId and recordType identify the record being changed, alongside the same user and
		// baby fields as addFirst.
		params.put("recordId", recordId + "");
		params.put("recordType", recordType + "");
		params.put("userId", userId + "");
		params.put("checkKey", checkKey);
		params.put("babyId", MyApplication.babyId + "");
		params.put("action", action);
		params.put("dateTime", dateTime);
		params.put("tagId", tagId + "");
		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	public void getFirstForEdit(int recordId, int recordType) {
		// The ids go into a query string, so recordId 12 and recordType 3 give GET_FIRST_EDIT +
		// "?recordId=12&recordType=3".
		final String url = Constant.GET_FIRST_EDIT + "?recordId=" + recordId
				+ "&recordType=" + recordType;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				AddRecordModel.this.callback(url, jo, status);

				try {
					int STATUS = jo.optInt("status");
					if (STATUS == 1) {
						// The listener key is the bare constant, while url carries the query, so
						// listeners match on the constant.
						OnMessageResponse(url, Constant.GET_FIRST_EDIT, jo,
								status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};
		};

		cb.url(url).type(JSONObject.class);

		// setCancelable isn't called, so this dialog keeps ProgressDialog's default and the user
		// can dismiss it.
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		aq.progress(pd).ajax(cb);
	}

	public void getRandomForEdit(int recordId, int recordType) {
		final String url = Constant.GET_RANDOM_EDIT + "?recordId=" + recordId
				+ "&recordType=" + recordType;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				AddRecordModel.this.callback(url, jo, status);

				try {
					int STATUS = jo.optInt("status");
					if (STATUS == 1) {
						// RANDOM.fromJson receives the whole reply, not a sub-object, and random
						// is set before listeners are notified.
						random = RANDOM.fromJson(jo);
						OnMessageResponse(url, Constant.GET_RANDOM_EDIT, jo,
								status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};
		};

		cb.url(url).type(JSONObject.class);

		// No progress dialog is shown for this fetch.
		aq.ajax(cb);
	}

	public void editRandom(int recordId, int recordType, String content,
			JSONArray imgs, JSONArray unimgs, String location, String dateTime,
			String mood) {
		final String url = Constant.EDIT_RANDOM;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				AddRecordModel.this.callback(url, jo, status);

				try {
					int STATUS = jo.optInt("status");
					if (STATUS == 1) {

						OnMessageResponse(url, Constant.EDIT_RANDOM, jo, status);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};
		};
		Map<String, Object> params = new HashMap<String, Object>();
		int userId = sharedPreferences.getInt("userId", 0);
		String checkKey = sharedPreferences.getString("checkKey", "");
		params.put("userId", userId + "");
		params.put("checkKey", checkKey);
		params.put("babyId", MyApplication.babyId + "");
		params.put("recordId", recordId + "");
		params.put("recordType", recordType + "");
		params.put("textContent", content);
		// New images go as addImgs and the kept ones as unChangeImgs, both as JSONArray values,
		// hence the Object map.
		params.put("addImgs", imgs);
		params.put("unChangeImgs", unimgs);
		params.put("location", location);
		params.put("dateTime", dateTime);
		params.put("mood", mood);
		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	public void getGrowingForEdit(int recordId, int recordType) {
		final String url = Constant.GET_GROWING_EDIT + "?recordId=" + recordId
				+ "&recordType=" + recordType;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				AddRecordModel.this.callback(url, jo, status);

				try {
					int STATUS = jo.optInt("status");
					if (STATUS == 1) {

						// growth is built from the whole reply and set before notifying, so
						// listeners can read it in their handler.
						growth = GROWTH.fromJson(jo);
						OnMessageResponse(url, Constant.GET_GROWING_EDIT, jo,
								status);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};
		};

		cb.url(url).type(JSONObject.class);

		aq.ajax(cb);
	}

	public void editGrowing(int recordId, int recordType, int babyId,
			String height, String weight, String BPD, String headcirc,
			String FL, String dateTime) {
		final String url = Constant.EDIT_GROWING;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				AddRecordModel.this.callback(url, jo, status);

				try {
					int STATUS = jo.optInt("status");
					if (STATUS == 1) {
						OnMessageResponse(url, Constant.EDIT_GROWING, jo,
								status);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};
		};

		Map<String, String> params = new HashMap<String, String>();
		int userId = sharedPreferences.getInt("userId", 0);
		String checkKey = sharedPreferences.getString("checkKey", "");
		params.put("recordId", recordId + "");
		params.put("recordType", recordType + "");
		params.put("userId", userId + "");
		params.put("checkKey", checkKey);
		// Uses the babyId argument, as addGrowing does, not MyApplication.babyId.
		params.put("babyId", babyId + "");
		params.put("height", height);
		params.put("weight", weight);
		params.put("BPD", BPD);
		params.put("headcirc", headcirc);
		params.put("FL", FL);
		params.put("dateTime", dateTime);
		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	//分享加积分
		public int shareAddPoint(int shareType, int id,
				int platform){
			
			final String URL = Constant.SHARE_ADD_POINT;
			
			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
				public void callback(String url, JSONObject jo,
						AjaxStatus status) {
					AddRecordModel.this.callback(url, jo, status);

					try {
						int STATUS = jo.optInt("status");
						// isfirst is read before the status check, so it is updated even when
						// status isn't 1.
						isfirst = jo.optInt("isfirst");
						if (STATUS == 1) {
							String point = jo.optString("point");
							editor.putString("point", point);
							editor.commit();
							// The endpoint URL itself serves as the listener key here, matching
							// the url this callback was built with.
							OnMessageResponse(url, URL, jo,
									status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				};
			};
			String checkKey = sharedPreferences.getString("checkKey", "");
			int userId = sharedPreferences.getInt("userId", 0);
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId+"");
			params.put("checkKey", checkKey);
			params.put("shareType", shareType+"");
			params.put("id", id+"");
			params.put("platform", platform+"");
			cb.url(URL).type(JSONObject.class).params(params);
			// Sent without a progress dialog, unlike the add methods.
			aq.ajax(cb);
			
			return isfirst;
		}
	
}
