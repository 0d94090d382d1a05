// The backend replacement: adding records for a baby (record/addRandom, getFirstTag, addFirst, addGrowing), with points.
package com.taltaria.babyrecord.server;

import java.util.Map;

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
			JSONArray imgs = new JSONArray(p.getOrDefault("imgs", "[]"));
			for (int i = 0; i < imgs.length(); i++) {
				Image img = new Image();
				img.imgId = st.newId();
				img.thumbUrl = img.bigUrl = s.savePicture(imgs.getJSONObject(i).getString("pic"));
				r.images.add(img);
			}
		}));
		s.on("record/addFirst.aspx", p -> add(st, p, 2, r -> {
			r.action = p.getOrDefault("action", "");
			r.tagId = Integer.parseInt(p.getOrDefault("tagId", "0"));
		}));
		s.on("record/addGrowing.aspx", p -> add(st, p, 3, r -> {
			r.height = Float.parseFloat(p.get("height"));
			r.weight = Float.parseFloat(p.get("weight"));
			r.BPD = Float.parseFloat(p.get("BPD"));
			r.headcirc = Float.parseFloat(p.get("headcirc"));
			r.FL = Float.parseFloat(p.get("FL"));
		}));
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
