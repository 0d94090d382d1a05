package com.taltaria.babyrecord;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementations may throw JSONException, so callers must handle failures parsing obj.
 */
public abstract interface BusinessResponse {
	public abstract void OnMessageResponse(String url, String title,
			JSONObject obj, AjaxStatus status) throws JSONException;
}
