// The backend replacement: adding and editing records for a baby (record/addRandom, addFast, getFirstTag, addFirst, addGrowing, get…ForEdit, edit…), with points.
package com.taltaria.babyrecord.server;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.taltaria.babyrecord.server.Store.Baby;
import com.taltaria.babyrecord.server.Store.Image;
import com.taltaria.babyrecord.server.Store.Record;
import com.taltaria.babyrecord.server.Store.User;

import static com.taltaria.babyrecord.server.StubServer.fail;
import static com.taltaria.babyrecord.server.StubServer.ok;

public class RecordApi {
	static final int POINT = 2;

	public static void register(StubServer s) {
		Store st = s.store;
		s.on("record/getFirstTag.aspx", p -> ok("tags", st.data.getJSONArray("tags")));
		s.on("record/addRandom.aspx", p -> add(st, p, 1, r -> {
			r.content = p.getOrDefault("textContent", "");
			r.location = p.getOrDefault("location", "");
			r.mood = Integer.parseInt(p.getOrDefault("mood", "0"));
			pictures(s, r, p.get("imgs"));
		}));
		s.on("record/addFast.aspx", p -> add(st, p, 1, r -> {
			r.content = p.getOrDefault("textContent", "");
			pictures(s, r, p.get("imgs"));
		}));
		s.on("record/getRandomForEdit.aspx", p -> {
			Record r = st.records.get(Integer.valueOf(p.get("recordId")));
			if (r == null) return fail("记录不存在");
			JSONArray imgs = new JSONArray();
			for (Image i : r.images) imgs.put(new JSONObject().put("imgId", i.imgId).put("thumbUrl", i.thumbUrl).put("bigUrl", i.bigUrl));
			return ok("recordId", r.id, "mood", r.mood, "textContent", r.content, "imgs", imgs, "dateTime", r.dateTime, "location", r.location);
		});
		s.on("record/editRandom.aspx", p -> edit(st, p, 1, r -> {
			r.content = p.getOrDefault("textContent", "");
			r.location = p.getOrDefault("location", "");
			r.mood = Integer.parseInt(p.getOrDefault("mood", "0"));
			Set<Integer> kept = new HashSet<>();
			JSONArray un = new JSONArray(p.getOrDefault("unChangeImgs", "[]"));
			for (int i = 0; i < un.length(); i++) kept.add(un.getJSONObject(i).getInt("imgId"));
			r.images.removeIf(i -> !kept.contains(i.imgId));
			pictures(s, r, p.get("addImgs"));
		}));
		s.on("record/getFirstForEdit.aspx", p -> {
			Record r = st.records.get(Integer.valueOf(p.get("recordId")));
			return r == null ? fail("记录不存在") : ok("dateTime", r.dateTime, "tagId", r.tagId, "action", r.action);
		});
		s.on("record/editFirst.aspx", p -> edit(st, p, 2, r -> {
			r.action = p.getOrDefault("action", "");
			r.tagId = Integer.parseInt(p.getOrDefault("tagId", "0"));
		}));
		s.on("record/getGrowingForEdit.aspx", p -> {
			Record r = st.records.get(Integer.valueOf(p.get("recordId")));
			return r == null ? fail("记录不存在") : ok("dateTime", r.dateTime, "height", r.height, "weight", r.weight, "headcirc", r.headcirc, "BPD", r.BPD, "FL", r.FL);
		});
		s.on("record/editGrowing.aspx", p -> edit(st, p, 3, r -> growth(r, p)));
		s.on("record/addFirst.aspx", p -> add(st, p, 2, r -> {
			r.action = p.getOrDefault("action", "");
			r.tagId = Integer.parseInt(p.getOrDefault("tagId", "0"));
		}));
		s.on("record/addGrowing.aspx", p -> add(st, p, 3, r -> growth(r, p)));
	}

	static void growth(Record r, Map<String, String> p) {
		r.height = Float.parseFloat(p.get("height"));
		r.weight = Float.parseFloat(p.get("weight"));
		r.BPD = Float.parseFloat(p.get("BPD"));
		r.headcirc = Float.parseFloat(p.get("headcirc"));
		r.FL = Float.parseFloat(p.get("FL"));
	}

	/** Stores each {"pic": base64} of the JSON array as an image of the record. */
	static void pictures(StubServer s, Record r, String json) throws Exception {
		JSONArray imgs = new JSONArray(json == null ? "[]" : json);
		for (int i = 0; i < imgs.length(); i++) {
			Image img = new Image();
			img.imgId = s.store.newId();
			img.thumbUrl = img.bigUrl = s.savePicture(imgs.getJSONObject(i).getString("pic"));
			r.images.add(img);
		}
	}

	/** The user's record of this type, with the date and the fields from the request. */
	static JSONObject edit(Store st, Map<String, String> p, int type, Fill f) throws Exception {
		User u = st.auth(p);
		if (u == null) return Store.relogin();
		Record r = st.records.get(Integer.valueOf(p.getOrDefault("recordId", "0")));
		if (r == null || r.userId != u.id || r.recordType != type) return fail("记录不存在");
		r.dateTime = p.getOrDefault("dateTime", r.dateTime);
		f.fill(r);
		return ok("recordId", r.id);
	}

	interface Fill {
		void fill(Record r) throws Exception;
	}

	/** A record of the user's baby, filled from the request; the user earns POINT. */
	static JSONObject add(Store st, Map<String, String> p, int type, Fill f) throws Exception {
		User u = st.auth(p);
		if (u == null) return Store.relogin();
		Baby b = st.babies.get(Integer.parseInt(p.getOrDefault("babyId", "0")));
		if (b == null || b.userId != u.id) return fail("宝宝不存在");
		Record r = new Record();
		r.babyId = b.id;
		r.userId = u.id;
		r.recordType = type;
		r.dateTime = p.getOrDefault("dateTime", "");
		f.fill(r);
		r.id = st.newId();
		st.records.put(r.id, r);
		u.point += POINT;
		return ok("recordId", r.id, "point", u.point + "");
	}
}
