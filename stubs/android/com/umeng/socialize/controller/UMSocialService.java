// Stand-in for Umeng's share service: no network and no keys; a share is recorded on this install and reported done,
// and authorising a platform keeps a token for it (prefs "umeng_oauth", read by OauthHelper).
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	public interface Listener {
		void onComplete(SHARE_MEDIA media, boolean ok);
	}

	/** Shares made on this install: platform, title, content, image, link. */
	public static final List<String[]> shares = new ArrayList<String[]>();

	public static void share(Context c, SHARE_MEDIA media, String title, String content, String image, String link, Listener l) {
		shares.add(new String[] { media.name(), title, content, image, link });
		// Always reports success at once; the SDK reports what the platform answered.
		l.onComplete(media, true);
	}

	public static void authorize(Context c, SHARE_MEDIA media, Listener l) {
		c.getSharedPreferences("umeng_oauth", Context.MODE_PRIVATE).edit().putString(media.name(), Long.toHexString(System.nanoTime())).commit();
		l.onComplete(media, true);
	}
}
