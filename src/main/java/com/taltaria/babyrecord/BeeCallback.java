/*
 * Prefixes relative request URLs with the server address, so callers can pass paths and only the
 * server setting decides the host.
 */
package com.taltaria.babyrecord;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;

/**
 * 说明：网络回调，相对路径前加上服务器地址（设置 server_url，默认见 strings.xml）
 */
public class BeeCallback<T> extends AjaxCallback<T> {

	/**
	 * Reads key server_url from the private "settings" preferences on every call, so a changed
	 * setting applies to the next request; falls back to the string resource when the key is
	 * absent.
	 */
	public static String getServerUrl() {
		Context context = MyApplication.getInstance();
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
				.getString("server_url", context.getString(R.string.server_url));
	}

	@Override
	public AjaxCallback<T> url(String url) {
		// Any URL beginning with "http" (which includes "https") passes through unchanged; a path
		// such as "/user/info" becomes the server URL followed by "/user/info".
		return super.url(url.startsWith("http") ? url : getServerUrl() + url);
	}
}
