/*
 * Drives the forum screens: categories, topic lists, topic detail with replies, the user's own and
 * joined topics, replies, reports, image upload and posting. Every call goes through request(),
 * where the endpoint constant is both the URL and the listener tag. On status 1, parse() fills the
 * list that belongs to the tag, and then listeners are told. Paging goes through page(), which
 * takes the page index from the current size of the list being extended. So a *More call must
 * follow the first-page call on the same model instance, and only parse() may fill the lists.
 * fourmlist is shared by the same-age, same-city and fast-ask lists.
 */
package com.taltaria.babyrecord.model;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BeeCallback;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.table.AGE;
import com.taltaria.babyrecord.table.CITY_MAMA;
import com.taltaria.babyrecord.table.FOURM;
import com.taltaria.babyrecord.table.FOURM_REPLY;
import com.taltaria.babyrecord.table.MY_TOPIC;
import com.taltaria.babyrecord.table.PARTICIPATE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：论坛model（同龄圈、同城妈妈、快问、帖子和回复、我的帖子）
 */
public class FourmModel extends BaseModel {
	/**
	 * Sent as pageSize, and also used to turn a list size into a page index.
	 */
	public static final int PAGE_COUNT = 10;
	public ArrayList<FOURM> fourmlist = new ArrayList<FOURM>();
	public ArrayList<AGE> agelist = new ArrayList<AGE>();
	public ArrayList<CITY_MAMA> citylist = new ArrayList<CITY_MAMA>();
	/**
	 * City categories grouped by groupId under the keys "1" to "7". It is rebuilt together with
	 * citylist.
	 */
	public Map<String, ArrayList<CITY_MAMA>> map = new HashMap<String, ArrayList<CITY_MAMA>>();
	public ArrayList<FOURM_REPLY> replylist = new ArrayList<FOURM_REPLY>();
	public ArrayList<MY_TOPIC> mytopiclist = new ArrayList<MY_TOPIC>();
	public ArrayList<PARTICIPATE> participatelist = new ArrayList<PARTICIPATE>();

	public FourmModel(Context context) {
		super(context);
	}

	public void sameAgeCatogry() {
		request(Constant.SAME_AGE_CATEGORY, params());
	}

	public void sameCityCatogry() {
		request(Constant.SAME_CITY_CATEGORY, params());
	}

	public void sameAge(int catogryId) {
		request(Constant.SAME_AGE, page(0, "catogryId", catogryId + ""));
	}

	public void sameAgeMore(int catogryId) {
		request(Constant.SAME_AGE, page(fourmlist.size(), "catogryId", catogryId + ""));
	}

	public void sameCityMamo(int catogryId) {
		request(Constant.SAME_CITY, page(0, "catogryId", catogryId + ""));
	}

	public void sameCityMamoMore(int catogryId) {
		request(Constant.SAME_CITY, page(fourmlist.size(), "catogryId", catogryId + ""));
	}

	public void fastAsk() {
		request(Constant.FAST_ASK, page(0));
	}

	public void fastAskMore() {
		request(Constant.FAST_ASK, page(fourmlist.size()));
	}

	public void BBSDetailAndReply(int topicId, int type, int changeReadStatus) {
		request(Constant.SHOW_TOPIC, page(0, "topicId", topicId + "", "type", type + "", "changeReadStatus", changeReadStatus + ""));
	}

	public void BBSDetailAndReplyMore(int topicId, int type, int changeReadStatus) {
		// replylist holds the topic itself at index 0, followed by the replies, so size-1 counts
		// the replies. For example, the topic plus 10 replies gives 11; 11-1 is 10, and 10/10 asks
		// for page 1.
		request(Constant.SHOW_TOPIC, page(replylist.size() - 1, "topicId", topicId + "", "type", type + "", "changeReadStatus", changeReadStatus + ""));
	}

	public void replayBBS(int topicId, String content, String dateTime, int type, int commentId) {
		request(Constant.POST_REPLY, params("topicId", topicId + "", "content", content, "dateTime", dateTime, "type", type + "", "commentId", commentId + ""));
	}

	public void reportBBS(int topicId, String content, String dateTime, int type) {
		request(Constant.SEND_REPORT, params("topicId", topicId + "", "content", content, "dateTime", dateTime, "type", type + ""));
	}

	public void myPublishBBS(int type) {
		request(Constant.MY_TOPIC, page(0, "type", type + ""));
	}

	public void myPublishBBSMore(int type) {
		request(Constant.MY_TOPIC, page(mytopiclist.size(), "type", type + ""));
	}

	public void participateBBS() {
		request(Constant.MY_POST, page(0));
	}

	public void participateBBSMore() {
		request(Constant.MY_POST, page(participatelist.size()));
	}

	/** 上传图片（base64），回复中 url 为图片地址 */
	public void attachUpload(String pic) {
		request(Constant.UPLOAD_IMG, params("pic", pic));
	}

	/** 发帖：currentType 1同龄 2同城 3快问 */
	public void publish(int currentType, int catogryId, String title, String content) {
		// Any currentType other than 1 or 2 posts to the fast-ask endpoint.
		String tag = currentType == 1 ? Constant.PUBLISH_BABY : currentType == 2 ? Constant.PUBLISH_MAMA : Constant.PUBLISH_ASK;
		request(tag, params("catogryId", catogryId + "", "title", title, "content", content));
	}

	private Map<String, String> params(String... kv) {
		Map<String, String> params = user();
		// kv must hold key/value pairs. A key that matches one from user() replaces that value.
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		return params;
	}

	private Map<String, String> page(int size, String... kv) {
		Map<String, String> params = params(kv);
		// Integer division. A size of 0 gives page 0; with 20 items loaded, 20/10 asks for page 2.
		params.put("pageIndex", size / PAGE_COUNT + "");
		params.put("pageSize", PAGE_COUNT + "");
		return params;
	}

	private void request(final String tag, final Map<String, String> params) {
		// Non-paged calls have no pageIndex, so more is true for them; the category branches of
		// parse() never read it.
		final boolean more = !"0".equals(params.get("pageIndex"));
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				FourmModel.this.callback(url, jo, status);
				// With no reply, only the network toast from BaseModel appears. Nothing is parsed
				// and no listener is called.
				if (jo == null) {
					return;
				}
				try {
					boolean ok = jo.optInt("status") == 1;
					if (ok) {
						parse(tag, jo, more);
					} else {
						showCustomToast(jo.optString("error"));
					}
					// 列表请求失败时也通知，让列表停止刷新
					if (ok || params.containsKey("pageIndex") && tag != Constant.SHOW_TOPIC) {
						OnMessageResponse(url, tag, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// The tag constant doubles as the request URL.
		cb.url(tag).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	private void parse(String tag, JSONObject jo, boolean more) throws JSONException {
		JSONArray array = jo.optJSONArray("list");
		// A missing "list" counts as empty. A first-page request then clears its list and notifies
		// with nothing in it.
		if (array == null) {
			array = new JSONArray();
		}
		// Tags are compared by reference. This matches because every caller passes the Constant
		// field itself through request().
		if (tag == Constant.SAME_AGE_CATEGORY) {
			agelist.clear();
			for (int i = 0; i < array.length(); i++) {
				agelist.add(AGE.fromJson(array.getJSONObject(i)));
			}
		} else if (tag == Constant.SAME_CITY_CATEGORY) {
			citylist.clear();
			map.clear();
			// All seven groups are created even when empty, so the screen can read any key from
			// "1" to "7" without getting null.
			for (int i = 1; i <= 7; i++) {
				map.put(i + "", new ArrayList<CITY_MAMA>());
			}
			for (int i = 0; i < array.length(); i++) {
				CITY_MAMA city = CITY_MAMA.fromJson(array.getJSONObject(i));
				citylist.add(city);
				map.get(city.groupId + "").add(city);
			}
		} else if (tag == Constant.SAME_AGE || tag == Constant.SAME_CITY || tag == Constant.FAST_ASK) {
			if (!more) {
				fourmlist.clear();
			}
			for (int i = 0; i < array.length(); i++) {
				fourmlist.add(FOURM.fromJson(array.getJSONObject(i)));
			}
		} else if (tag == Constant.SHOW_TOPIC) {
			if (!more) {
				replylist.clear();
				// The first page puts the topic object from "topic" in front of the replies.
				replylist.add(FOURM_REPLY.fromJson(jo.getJSONObject("topic")));
			}
			for (int i = 0; i < array.length(); i++) {
				replylist.add(FOURM_REPLY.fromJson(array.getJSONObject(i)));
			}
		} else if (tag == Constant.MY_TOPIC) {
			if (!more) {
				mytopiclist.clear();
			}
			for (int i = 0; i < array.length(); i++) {
				mytopiclist.add(MY_TOPIC.fromJson(array.getJSONObject(i)));
			}
		} else if (tag == Constant.MY_POST) {
			if (!more) {
				participatelist.clear();
			}
			for (int i = 0; i < array.length(); i++) {
				participatelist.add(PARTICIPATE.fromJson(array.getJSONObject(i)));
			}
		}
	}
}
