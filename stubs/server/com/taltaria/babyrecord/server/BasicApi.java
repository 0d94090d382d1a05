// The backend replacement: settings, versions, feedback, cities and agency subscriptions (basic/*).
package com.taltaria.babyrecord.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.taltaria.babyrecord.server.Store.User;

import static com.taltaria.babyrecord.server.StubServer.fail;
import static com.taltaria.babyrecord.server.StubServer.ok;

public class BasicApi {
	/** points for sharing one thing to one platform, the first time */
	static final int SHARE_POINT = 3;

	public static void register(StubServer s) {
		Store st = s.store;
		s.on("basic/getUserSetConfig.aspx", p -> {
			User u = st.user(p.get("userId"));
			return u == null ? fail("用户不存在") : ok("showInWeb", u.showInWeb, "getPushInfo", u.getPushInfo);
		});
		s.on("basic/userSet.aspx", p -> {
			User u = st.auth(p);
			if (u == null) return Store.relogin();
			u.showInWeb = p.getOrDefault("showInWeb", u.showInWeb);
			u.getPushInfo = p.getOrDefault("getPushInfo", u.getPushInfo);
			return ok();
		});
		s.on("basic/getVersion.aspx", p -> {
			String v = st.data.getString("version");
			if (!newer(v, p.get("version"))) return ok("hasNew", false);
			String f = "download/babyrecord-" + v + ".apk";
			// The download is this repeated text, not an installable package as an update needs.
			st.files.put(f, ("宝宝记 " + v + "\n").repeat(4000).getBytes(StandardCharsets.UTF_8));
			return ok("hasNew", true, "url", s.baseUrl() + f);
		});
		s.on("basic/sendFeedback.aspx", p -> {
			User u = st.auth(p);
			if (u == null) return Store.relogin();
			String text = p.getOrDefault("content", "").trim();
			if (text.isEmpty()) return fail("反馈内容不能为空");
			u.feedback.add(text);
			s.log("feedback from " + u.id + ": " + text);
			return ok();
		});
		s.on("basic/shareAddPoint.aspx", p -> {
			User u = st.auth(p);
			if (u == null) return Store.relogin();
			boolean first = u.shares.add(p.get("shareType") + ":" + p.get("id") + ":" + p.get("platform"));
			if (first) u.point += SHARE_POINT;
			return ok("point", String.valueOf(u.point), "isfirst", first ? 1 : 0);
		});
		s.on("basic/getCityList.aspx", p -> ok("citys", st.data.getJSONArray("citys")));
		s.on("basic/getAdlistByCityName.aspx", p -> {
			int city = num(p, "cityId"), type = num(p, "type");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject a : list(st.data.getJSONArray("agencies")))
				if (a.getInt("cityId") == city && (type == 0 || a.getInt("type") == type)) l.add(a);
			return ok("ads", new JSONArray(page(l, p)), "hasMore", hasMore(l, p));
		});
		s.on("basic/setShowAd.aspx", p -> {
			User u = st.auth(p);
			if (u == null) return Store.relogin();
			for (JSONObject o : list(new JSONArray(p.get("ads"))))
				if (agency(st, o.getInt("agencyId")) != null) u.ads.add(o.getInt("agencyId"));
			return ok();
		});
		s.on("basic/getUserAd.aspx", p -> {
			User u = st.user(p.get("userId"));
			if (u == null) return fail("用户不存在");
			JSONArray ads = new JSONArray();
			for (int id : u.ads) ads.put(agency(st, id));
			return ok("ads", ads);
		});
		s.on("basic/deleteShowAd.aspx", p -> {
			User u = st.auth(p);
			if (u == null) return Store.relogin();
			for (JSONObject o : list(new JSONArray(p.get("ads")))) u.ads.remove(o.getInt("agencyId"));
			return ok();
		});
	}

	/** The page of all that pageIndex and pageSize ask for. */
	static <T> List<T> page(List<T> all, Map<String, String> p) {
		int size = num(p, "pageSize"), from = Math.min(all.size(), num(p, "pageIndex") * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	static boolean hasMore(List<?> all, Map<String, String> p) {
		return (num(p, "pageIndex") + 1) * num(p, "pageSize") < all.size();
	}

	static int num(Map<String, String> p, String k) {
		return Integer.parseInt(p.getOrDefault(k, "0"));
	}

	static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	static JSONObject agency(Store st, int id) throws JSONException {
		for (JSONObject a : list(st.data.getJSONArray("agencies")))
			if (a.getInt("id") == id) return a;
		return null;
	}

	/** Whether version a is later than b, comparing the dotted numbers in turn. */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) return d > 0;
		}
		return false;
	}
}
