/*
 * Fetches a day's learning articles, an article detail and an ad detail, and awards share points.
 * Each call sends one async AQuery request. Its callback first runs BaseModel.callback, which
 * shows a toast when there is no reply. On status 1 it parses the reply into a public field and
 * only then notifies listeners with the matching Constant tag, so listeners can read articleList,
 * articleDetail or adDetail when the tag arrives. Any other status leaves the fields unchanged and
 * notifies nobody.
 */
package com.taltaria.babyrecord.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BeeCallback;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.table.AD_DETAIL;
import com.taltaria.babyrecord.table.ARTICLE;
import com.taltaria.babyrecord.table.ARTICLE_DETAIL;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：早教文章、文章详情、广告详情
 */
public class ArticleModel extends BaseModel {
	/**
	 * Opens the same "userInfo" preferences that BaseModel.user() reads userId and checkKey from.
	 */
	private SharedPreferences share;
	private SharedPreferences.Editor editor;

	public ArticleModel(Context context) {
		super(context);
		share = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = share.edit();
	}

	public ArrayList<ARTICLE> articleList = new ArrayList<ARTICLE>();
	public ARTICLE_DETAIL articleDetail;
	public AD_DETAIL adDetail;

	/**
	 * 功能：当前宝宝某天的文章，结果存到 LEARN 供离线时读
	 */
	public void getArticle(String dateTime) {
		// babyId is read from MyApplication when the call is made, so switching baby later affects
		// only later calls.
		String url = Constant.LEARN + "?babyId=" + MyApplication.babyId + "&dateTime=" + dateTime;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ArticleModel.this.callback(url, jo, status);
				try {
					if (jo.optInt("status") == 1) {
						// The full raw reply is cached under the name "LEARN" before parsing, so
						// the offline copy keeps every field, not just the articles.
						writeToSd(jo.toString(), "LEARN");
						// The list is cleared only on success, so a failed reply keeps the
						// articles already shown.
						articleList.clear();
						JSONArray array = jo.optJSONArray("articals");
						// A reply without "articals" leaves an empty list, and listeners are still
						// notified.
						for (int i = 0; array != null && i < array.length(); i++) {
							articleList.add(ARTICLE.fromJson(array.getJSONObject(i)));
						}
						OnMessageResponse(url, Constant.LEARN, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class);
		aq.ajax(cb);
	}

	/**
	 * 功能：文章详情，type 1今日宝宝 2妈妈要知道
	 */
	public void getArticleDetail(int id, int type) {
		String url = Constant.LEARN_DETAIL + "?id=" + id + "&type=" + type;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ArticleModel.this.callback(url, jo, status);
				try {
					if (jo.optInt("status") == 1) {
						articleDetail = ARTICLE_DETAIL.fromJson(jo);
						OnMessageResponse(url, Constant.LEARN_DETAIL, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class);
		aq.ajax(cb);
	}

	/**
	 * 功能：广告详情
	 */
	public void getAdDetail(int id) {
		String url = Constant.AD_DETAIL + "?id=" + id;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ArticleModel.this.callback(url, jo, status);
				try {
					if (jo.optInt("status") == 1) {
						adDetail = AD_DETAIL.fromJson(jo);
						OnMessageResponse(url, Constant.AD_DETAIL, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class);
		aq.ajax(cb);
	}

	/**
	 * 功能：分享加积分
	 */
	public void shareAddPoint() {
		String url = Constant.SHARE_ADD_POINT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ArticleModel.this.callback(url, jo, status);
				try {
					if (jo.optInt("status") == 1) {
						// The point value is stored as a string, and commit writes synchronously,
						// so the preferences are updated before listeners run.
						editor.putString("point", jo.optString("point"));
						editor.commit();
						OnMessageResponse(url, Constant.SHARE_ADD_POINT, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Posts the user() params, so the server can tell who shared.
		cb.url(url).type(JSONObject.class).params(user());
		aq.ajax(cb);
	}
}
