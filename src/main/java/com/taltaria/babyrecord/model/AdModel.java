/*
 * Fetches ad and city data from server endpoints named in Constant and keeps the results in public
 * lists for callers to read. Each request builds a BeeCallback, hands it to the inherited aq with
 * a fresh ProgressDialog, and its callback fills a list before reporting through OnMessageResponse
 * keyed by the endpoint constant. getAdList loads page 0 into adslist, and getAdListMore appends
 * the next page, so it expects getAdList to have run first with the same city and type. showAd and
 * DeleteShowAd send userId, checkKey and ads as parameters, and getCityList also stores every city
 * in the local database.
 */
package com.taltaria.babyrecord.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.external.activeandroid.ActiveAndroid;
import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BeeCallback;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.table.ADS;
import com.taltaria.babyrecord.table.CITY;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdModel extends BaseModel {
	/**
	 * Replaced by getAdList and appended to by getAdListMore; its size decides which page is
	 * requested next.
	 */
	public ArrayList<ADS> adslist = new ArrayList<ADS>();
	/**
	 * Filled only by getUserAd.
	 */
	public ArrayList<ADS> useradslist = new ArrayList<ADS>();
	public ArrayList<CITY> cityList = new ArrayList<CITY>();
	/**
	 * Page size sent with every ad list request, and also the divisor that turns adslist's size
	 * into the next pageIndex.
	 */
	public static final int PAGE_COUNT = 10;
	/**
	 * Preferences file "userInfo" supplies userId, read as 0 when absent, and checkKey for the
	 * requests.
	 */
	private SharedPreferences share;
	private SharedPreferences.Editor editor;

	public AdModel(Context context) {
		super(context);
		share = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = share.edit();
	}

	/**
	 * Requests the first page for the given city and type and replaces adslist with the result.
	 */
	public void getAdList(int cityId, int type) {
		int userId = share.getInt("userId", 0);
		String adUrl = Constant.AD_LIST + "?userId=" + userId + "&cityId="
				+ cityId + "&type=" + type + "&pageIndex=0" + "&pageSize="
				+ PAGE_COUNT;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base class sees the response first; the list update and OnMessageResponse
				// follow it.
				AdModel.this.callback(url, jo, status);
				try {
					if (jo.optInt("status") == 1) {
						JSONArray dataJsonArray = jo.optJSONArray("ads");
						// Cleared before the array check, so status 1 with a missing or empty
						// "ads" array leaves the list empty.
						adslist.clear();
						if (dataJsonArray != null && dataJsonArray.length() > 0) {
							adslist.clear();
							for (int i = 0; i < dataJsonArray.length(); i++) {
								JSONObject adsListJsonObject = dataJsonArray
										.getJSONObject(i);
								ADS ad = ADS.fromJson(adsListJsonObject);
								adslist.add(ad);
							}
						}

					} else {
						adslist.clear();
					}

					// Listeners are notified on every status, not only 1, under the
					// Constant.AD_LIST key.
					OnMessageResponse(url, Constant.AD_LIST, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		cb.url(adUrl).type(JSONObject.class);

		// A new dialog is created for each request and handed to aq.progress to show while the
		// call runs.
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");

		aq.progress(pd).ajax(cb);
	}

	/**
	 * Appends the next page of ads for the given city and type to adslist.
	 */
	public void getAdListMore(int cityId, int type) {
		int userId = share.getInt("userId", 0);
		// With 20 items, ceil(20/10) = 2 asks for page 2. With 25, ceil(2.5) = 3 skips the
		// remainder of the partial page 2. With 0 items it asks for page 0.
		int page = (int) Math.ceil((adslist.size() * 1.0) / PAGE_COUNT);
		String adUrl = Constant.AD_LIST + "?userId=" + userId + "&cityId="
				+ cityId + "&type=" + type + "&pageIndex=" + page + "&pageSize="
				+ PAGE_COUNT;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				AdModel.this.callback(url, jo, status);
				try {
					if (jo.optInt("status") == 1) {
						JSONArray dataJsonArray = jo.optJSONArray("ads");
						// Pages are appended without clearing, so earlier pages stay; an empty
						// array adds nothing.
						if (dataJsonArray != null && dataJsonArray.length() > 0) {
							for (int i = 0; i < dataJsonArray.length(); i++) {
								JSONObject adsListJsonObject = dataJsonArray
										.getJSONObject(i);
								ADS ad = ADS.fromJson(adsListJsonObject);
								adslist.add(ad);
							}
						}
					} else {
						// Any status other than 1 discards all pages loaded so far, not only the
						// one requested.
						adslist.clear();
					}

					// Uses the same key as getAdList, so a listener cannot tell a first page from
					// a further one by key.
					OnMessageResponse(url, Constant.AD_LIST, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		cb.url(adUrl).type(JSONObject.class);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");

		aq.progress(pd).ajax(cb);
	}

	/**
	 * Loads the ads for the stored userId into useradslist, emptying it when the status is not 1.
	 */
	public void getUserAd() {
		int userId = share.getInt("userId", 0);
		String adUrl = Constant.USER_AD + "?userId=" + userId;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				AdModel.this.callback(url, jo, status);
				try {
					if (jo.optInt("status") == 1) {
						JSONArray dataJsonArray = jo.optJSONArray("ads");
						useradslist.clear();
						if (dataJsonArray != null && dataJsonArray.length() > 0) {
							useradslist.clear();
							for (int i = 0; i < dataJsonArray.length(); i++) {
								JSONObject adsListJsonObject = dataJsonArray
										.getJSONObject(i);
								ADS ads = ADS.fromJson(adsListJsonObject);
								useradslist.add(ads);
							}
						}
					} else {
						useradslist.clear();
					}

					OnMessageResponse(url, Constant.USER_AD, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		cb.url(adUrl).type(JSONObject.class);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");

		aq.progress(pd).ajax(cb);
	}

	/**
	 * Sends the ads string with the stored credentials to Constant.SHOW_AD.
	 */
	public void showAd(String ads) {
		String showAdUrl = Constant.SHOW_AD;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				AdModel.this.callback(url, jo, status);

				try {
					if (jo.optInt("status") == 1) {
						// Only status 1 reaches listeners; any other status ends silently after
						// the base callback.
						OnMessageResponse(url, Constant.SHOW_AD, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		Map<String, String> params = new HashMap<String, String>();
		int userId = share.getInt("userId", 0);
		// Falls back to an empty string when nothing is stored, and the request is still sent.
		String checkKey = share.getString("checkKey", "");
		params.put("userId", "" + userId);
		params.put("checkKey", checkKey);
		params.put("ads", ads);
		cb.url(showAdUrl).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		aq.progress(pd).ajax(cb);

	}

	/**
	 * Same flow as showAd, but against Constant.DELETE_AD and reported under that key.
	 */
	public void DeleteShowAd(String ads) {
		String deleteAdUrl = Constant.DELETE_AD;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				AdModel.this.callback(url, jo, status);

				try {
					if (jo.optInt("status") == 1) {
						OnMessageResponse(url, Constant.DELETE_AD, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		Map<String, String> params = new HashMap<String, String>();
		int userId = share.getInt("userId", 0);
		String checkKey = share.getString("checkKey", "");
		params.put("userId", "" + userId);
		params.put("checkKey", checkKey);
		params.put("ads", ads);
		cb.url(deleteAdUrl).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		aq.progress(pd).ajax(cb);

	}

	/**
	 * Loads the city list without user parameters; the callback reads "citys" without checking a
	 * status field.
	 */
	public void getCityList() {
		String url = Constant.CITY_LIST;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					JSONArray dataJsonArray = jo.optJSONArray("citys");
					// Only a non-empty array replaces cityList; otherwise the previous list and
					// saved rows stay as they were.
					if (dataJsonArray != null && dataJsonArray.length() > 0) {
						cityList.clear();
						// If getJSONObject throws partway, setTransactionSuccessful is skipped and
						// the finally block ends the transaction without committing, though
						// cityList already holds the cities parsed so far.
						ActiveAndroid.beginTransaction();
						try {
							for (int i = 0; i < dataJsonArray.length(); i++) {
								JSONObject obj = dataJsonArray
										.getJSONObject(i);
								CITY cityItem = CITY.fromJson(obj);
								cityList.add(cityItem);
								cityItem.save();
							}
							ActiveAndroid.setTransactionSuccessful();
						} finally {
							ActiveAndroid.endTransaction();
						}
					}
					// Listeners are notified even when no cities arrived.
					OnMessageResponse(url, Constant.CITY_LIST, jo, status);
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

}
