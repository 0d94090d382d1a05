// Stand-in for Umeng's OauthHelper: a platform counts as authorised once this install keeps a token for it (prefs "umeng_oauth").
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {
	public static boolean isAuthenticated(Context context, SHARE_MEDIA media) {
		return context.getSharedPreferences("umeng_oauth", Context.MODE_PRIVATE).contains(media.name());
	}
}
