package com.taltaria.babyrecord;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementations may throw JSONException, so callers must handle failures parsing jo.
 */
public interface BusinessResponse {
	void OnMessageResponse(String url, String tag,
			JSONObject jo, AjaxStatus status) throws JSONException;
}
