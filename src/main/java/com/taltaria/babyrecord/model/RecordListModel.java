/*
 * Loads and holds a baby's record data: the paged record list, a calendar month, one day's records
 * and the baby's info. It also posts an avatar change and a record deletion. Each method builds a
 * request and installs a `BeeCallback` that first forwards to the base `callback`. The callback
 * then parses a status-1 reply into the public lists or fields and notifies listeners through
 * `OnMessageResponse`, keyed by the matching `Constant` URL. The `userInfo` preferences supply
 * `userId` and `checkKey` for the posted requests and receive the updated `point` after a
 * deletion. `fetchRecordMore` derives its page from `recordlist`, so `fetchRecord` must fill it
 * first. `getRecordCaladar` and `recordListByDate` both overwrite `recordlistcaladar`.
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
import com.taltaria.babyrecord.table.DAY_RECORD;
import com.taltaria.babyrecord.table.RECORD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目录 model
 *
 */
public class RecordListModel  extends BaseModel {
	/**
	 * Sent as `pageSize` and also used as the divisor when `fetchRecordMore` works out the next
	 * page index.
	 */
	public static final int PAGE_COUNT = 10; // 默认每页条数
	/**
	 * `fetchRecord` replaces this list with page 0, and `fetchRecordMore` appends later pages to
	 * it.
	 */
	public ArrayList<RECORD> recordlist = new ArrayList<RECORD>();
	/**
	 * Holds whichever of `getRecordCaladar` (`todayRecord`) or `recordListByDate` (`record`)
	 * answered last.
	 */
	public ArrayList<RECORD> recordlistcaladar = new ArrayList<RECORD>();
	
	/**
	 * Filled from the calendar reply's `record` array; it is cleared on a non-1 status.
	 */
	public ArrayList<DAY_RECORD> dayrecordlist = new ArrayList<DAY_RECORD>();
	
	public BABYINFO babyinfo;
	
	private SharedPreferences sharedPreferences;
	/**
	 * One editor is created here and reused; each `putString` is followed by `commit` so the value
	 * is written at once.
	 */
	private SharedPreferences.Editor editor;
	
	public RecordListModel(Context context) {
		super(context);
		sharedPreferences = context.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}
	
	/**
	 * 宝宝头像
	 * @param babyId
	 * @param pic
	 */
	public void setBabyTopPicture(int babyId, String pic) {
		
		String url = Constant.BABY_PICTURE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RecordListModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					// The status is read but not checked: listeners are notified for any non-null
					// body, success or not.
					jo.optInt("status");
					OnMessageResponse(url, Constant.BABY_PICTURE, jo, status);
                    
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		Map<String, String> params = new HashMap<String, String>();
		// When nothing is stored, `userId` and `checkKey` fall back to the defaults given here.
		int userId = sharedPreferences.getInt("userId", 0);
		String checkKey = sharedPreferences.getString("checkKey", "");
		params.put("userId", userId + "");
		params.put("checkKey", checkKey);
		params.put("babyId", babyId+"");
		params.put("pic", pic);
		
		// The fields go in the callback's params map rather than the query string, unlike the GET
		// methods below.
		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		aq.progress(pd).ajax(cb);
	}
	
	/**
	 * 删除记录
	 * @param babyId
	 * @param recordId
	 * @param recordType
	 */
	public void deleteRecord(int babyId, int recordId, int recordType) {
		
		String url = Constant.DELETE_RECORD;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RecordListModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					int status_ = jo.optInt("status");
					if (status_ == 1) {
						
						// `point` is stored as a string and committed before listeners run, so
						// they read the updated value.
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

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		aq.progress(pd).ajax(cb);
	}


	/**
	 * 日志 分页查找
	 * @param recordType 
	 * @param mood 
	 */
	public void fetchRecord(final int recordType, final int mood) {
        
		// Always asks for page 0; later pages come from `fetchRecordMore`.
		String url = Constant.RECORD_LIST + "?recordType=" + recordType + "&mood=" + mood
				+ "&babyId=" + MyApplication.babyId + "&netStatus=2"+ "&pageIndex=0"
				+ "&pageSize=" + PAGE_COUNT; // pageIndex 第一页
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RecordListModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					int status_ = jo.optInt("status");
					if (status_ == 1) {
						
						// Only this first page is passed to `writeToSd`, under `RECORD_LIST`,
						// before parsing; appended pages are not.
						writeToSd(jo.toString(),"RECORD_LIST");
						
						JSONArray dataJsonArray = jo.optJSONArray("record");
		                // Clearing before the null check leaves the list empty when `record` is
		                // missing or empty, and the else branch below clears it on a non-1 status.
		                recordlist.clear();
		                if (dataJsonArray != null && dataJsonArray.length() > 0) {
		                	recordlist.clear();
			                for (int i = 0; i < dataJsonArray.length(); i++) {
				            	JSONObject recordListJsonObject = dataJsonArray.getJSONObject(i);
				            	RECORD record = RECORD.fromJson(recordListJsonObject);
				            	recordlist.add(record);
				            	
				            }
		                }
	                	
		            } else {
		            	recordlist.clear();
		            }
	                	
                	// Listeners are notified whatever the status, after the list is reset. If
                	// `getJSONObject` throws, the notification is skipped and the list holds only
                	// the records parsed so far.
                	OnMessageResponse(url, Constant.RECORD_LIST, jo, status);
				}catch (JSONException e) {
	
				}
			}
		};

		cb.url(url).type(JSONObject.class);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		aq.progress(pd).ajax(cb);
	}
	
	/**
	 * 日志分页查找
	 * @param recordType
	 * @param mood
	 */
	public void fetchRecordMore(final int recordType, final int mood) {
		
		// The next page is the number of pages already held, rounded up: 0 records gives 0, 10
		// gives 1, and 20 gives 2.
		int page = (int) Math.ceil(recordlist.size() * 1.0 / PAGE_COUNT); 
		String url = Constant.RECORD_LIST + "?recordType=" + recordType + "&mood=" + mood 
				+ "&babyId=" + MyApplication.babyId + "&netStatus=2" + "&pageIndex=" + page
				+ "&pageSize=" + PAGE_COUNT;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RecordListModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					int status_ = jo.optInt("status");
					if (status_ == 1) {
						JSONArray dataJsonArray = jo.optJSONArray("record");
		                // Records are appended without clearing, so `recordlist` grows by up to
		                // `PAGE_COUNT` per call.
		                if (dataJsonArray != null && dataJsonArray.length() > 0) {
		                	for (int i = 0; i < dataJsonArray.length(); i++) {
				            	JSONObject recordListJsonObject = dataJsonArray.getJSONObject(i);
				            	RECORD record = RECORD.fromJson(recordListJsonObject);
				            	recordlist.add(record);
				            }
		                }
		                
	                	// Uses the same `RECORD_LIST` key as `fetchRecord`, but fires only on
	                	// status 1.
	                	OnMessageResponse(url, Constant.RECORD_LIST, jo, status);
						
					}
				}catch (JSONException e) {
	
				}
			}
		};

		cb.url(url).type(JSONObject.class);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		aq.progress(pd).ajax(cb);
	}
	
	
	/**
	 * 日历的查找
	 * @param year
	 * @param month
	 */
	public void getRecordCaladar(int babyId, int year, int month, String today) {
		
		// Unlike the list and info requests, this one sends `netStatus=1`.
		String url = Constant.RECORD_CALADAR + "?" + "babyId=" + babyId
				+ "&year=" + year + "&month=" + month 
				+ "&today=" + today + "&netStatus=" + "1";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RecordListModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					int status_ = jo.optInt("status");
					if(status_ == 1) {
						
						// `todayRecord` fills `recordlistcaladar`, while the `record` array below
						// fills `dayrecordlist`, so one reply refreshes both lists.
						JSONArray dataJsonArray = jo.optJSONArray("todayRecord");
						recordlistcaladar.clear();
		                if (dataJsonArray != null && dataJsonArray.length() > 0) {
		                	
		                	recordlistcaladar.clear();
			                for (int i = 0; i < dataJsonArray.length(); i++) {
				            	JSONObject recordListJsonObject = dataJsonArray.getJSONObject(i);
				            	RECORD record = RECORD.fromJson(recordListJsonObject);
				            	recordlistcaladar.add(record);
				            	
				            }
		                }
		                
		                
		                JSONArray dayRecordArray = jo.optJSONArray("record");
		                dayrecordlist.clear();
		                if (dayRecordArray != null && dayRecordArray.length() > 0) {
		                	dayrecordlist.clear();
		                	for (int i = 0; i < dayRecordArray.length(); i++) {
				            	JSONObject dayListJsonObject = dayRecordArray.getJSONObject(i);
				            	DAY_RECORD dayRecord = DAY_RECORD.fromJson(dayListJsonObject);
				            	dayrecordlist.add(dayRecord);
				            }
		                }
		                
		                
		                
		            } else {
		            	dayrecordlist.clear();
		            	recordlistcaladar.clear();
		            }
	                	
                	// Notifies listeners for any status; on a non-1 status both lists have already
                	// been emptied.
                	OnMessageResponse(url, Constant.RECORD_CALADAR, jo, status);
				
				}catch (JSONException e) {

				}
			}
		};

		cb.url(url).type(JSONObject.class);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		aq.progress(pd).ajax(cb);
	}
	
	/**
	 * 日历里面某一天日志查找
	 * @param babyId
	 * @param dateTime
	 */
	public void recordListByDate(int babyId, String dateTime) {
		// The result overwrites `recordlistcaladar`, the same list the calendar's `todayRecord`
		// fills.
		String url = Constant.RECORD_BY_DATE + "?" + "babyId=" + babyId
				+ "&dateTime=" + dateTime;  
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RecordListModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					int status_ = jo.optInt("status");
					if (status_ == 1) {
						JSONArray dataJsonArray = jo.optJSONArray("record");
		                recordlistcaladar.clear();
		                if (dataJsonArray != null && dataJsonArray.length() > 0) {
		                	recordlistcaladar.clear();
			                for (int i = 0; i < dataJsonArray.length(); i++) {
				            	JSONObject recordListJsonObject = dataJsonArray.getJSONObject(i);
				            	RECORD record = RECORD.fromJson(recordListJsonObject);
				            	recordlistcaladar.add(record);
				            	
				            }
		                }
		            } else {
		            	recordlistcaladar.clear();
		            }
	                	
                	// As with the calendar, listeners are notified whatever the status, with the
                	// list emptied on failure.
                	OnMessageResponse(url, Constant.RECORD_BY_DATE, jo, status);
				
				}catch (JSONException e) {

				}
			}
		};

		cb.url(url).type(JSONObject.class);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		aq.progress(pd).ajax(cb);
	}
	
	/**
	 * 宝宝信息
	 */
	public void getBabyInfo() {
		// The baby id comes from `MyApplication.babyId` here, while the calendar and by-date
		// methods take it as an argument.
		String url = Constant.BABY_INFO + "?" + "babyId="
				+ MyApplication.babyId + "&netStatus=2";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RecordListModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					int status_ = jo.optInt("status");
					if (status_ == 1) {
						
						// The raw reply is passed to `writeToSd` under `BABY_INFO` before parsing,
						// and only on status 1.
						writeToSd(jo.toString(),"BABY_INFO");
						
						// `BABYINFO` is parsed from the whole reply object, not from a nested
						// field; on a non-1 status the old `babyinfo` stays and no listener is
						// told.
						babyinfo = BABYINFO.fromJson(jo);
	                	OnMessageResponse(url, Constant.BABY_INFO, jo, status);
						
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		cb.url(url).type(JSONObject.class);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		aq.progress(pd).ajax(cb);
	}

	
}
