// The backend replacement: a baby's records (record/addRandom, addFast, getFirstTag, addFirst, addGrowing, get…ForEdit, edit…, listRecord, deleteRecord, getRecordCaladar, recordListByDate; babies/setBabyTopPicture), with points.
package com.taltaria.babyrecord.server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.taltaria.babyrecord.server.Store.Baby;
import com.taltaria.babyrecord.server.Store.Image;
import com.taltaria.babyrecord.server.Store.Record;
import com.taltaria.babyrecord.server.Store.User;

import static com.taltaria.babyrecord.server.BasicApi.num;
import static com.taltaria.babyrecord.server.BasicApi.page;
import static com.taltaria.babyrecord.server.BasicApi.hasMore;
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
			return ok("recordId", r.id, "mood", r.mood, "textContent", r.content, "imgs", imgs(r), "dateTime", r.dateTime, "location", r.location);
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
		s.on("record/listRecord.aspx", p -> {
			int type = num(p, "recordType"), mood = num(p, "mood");
			List<Record> l = sorted(st, p, r -> (type == 0 || r.recordType == type) && (mood == 0 || r.mood == mood));
			return ok("record", json(st, page(l, p)), "hasMore", hasMore(l, p));
		});
		s.on("record/recordListByDate.aspx", p -> ok("record", json(st, sorted(st, p, on(day(p.get("dateTime")))))));
		s.on("record/getRecordCaladar.aspx", p -> {
			Map<String, Set<Integer>> days = new TreeMap<>();
			for (Record r : sorted(st, p, on(LocalDate.of(num(p, "year"), num(p, "month"), 1).toString().substring(0, 8))))
				days.computeIfAbsent(r.dateTime.substring(0, 10), d -> new TreeSet<>()).add(r.recordType);
			JSONArray marks = new JSONArray();
			for (Map.Entry<String, Set<Integer>> d : days.entrySet()) {
				JSONArray types = new JSONArray();
				for (int t : d.getValue()) types.put(new JSONObject().put("type", t));
				marks.put(new JSONObject().put("dateTime", d.getKey()).put("recordTypes", types));
			}
			return ok("todayRecord", json(st, sorted(st, p, on(day(p.get("today"))))), "record", marks);
		});
		s.on("record/deleteRecord.aspx", p -> {
			User u = st.auth(p);
			if (u == null) return Store.relogin();
			Record r = st.records.get(num(p, "recordId"));
			if (r == null || r.userId != u.id || r.babyId != num(p, "babyId")) return fail("记录不存在");
			st.records.remove(r.id);
			return ok("point", u.point + "");
		});
		s.on("babies/setBabyTopPicture.aspx", p -> {
			User u = st.auth(p);
			if (u == null) return Store.relogin();
			Baby b = st.babies.get(num(p, "babyId"));
			if (b == null || b.userId != u.id) return fail("宝宝不存在");
			b.showPic = s.savePicture(p.get("pic"));
			return ok("showPic", b.showPic);
		});
	}

	/** The date part of "yyyy-M-d[ HH:mm:ss]" as "yyyy-MM-dd ". */
	static String day(String dateTime) {
		return LocalDate.parse(dateTime.split(" ")[0], DateTimeFormatter.ofPattern("yyyy-M-d")) + " ";
	}

	static Predicate<Record> on(String prefix) {
		return r -> r.dateTime.startsWith(prefix);
	}

	/** The records of the request's baby that pass f, newest first. */
	static List<Record> sorted(Store st, Map<String, String> p, Predicate<Record> f) {
		return st.recordsOf(num(p, "babyId")).stream().filter(f)
				.sorted(Comparator.comparing((Record r) -> r.dateTime).thenComparing(r -> r.id).reversed()).toList();
	}

	static JSONArray imgs(Record r) throws JSONException {
		JSONArray imgs = new JSONArray();
		for (Image i : r.images) imgs.put(new JSONObject().put("imgId", i.imgId).put("thumbUrl", i.thumbUrl).put("bigUrl", i.bigUrl));
		return imgs;
	}

	/** RECORD rows: a first time's content is its action; the baby's age on the day. */
	static JSONArray json(Store st, List<Record> l) throws JSONException {
		JSONArray a = new JSONArray();
		for (Record r : l)
			a.put(new JSONObject().put("id", r.id).put("recordType", r.recordType).put("mood", r.mood)
					.put("content", r.recordType == 2 ? r.action : r.content).put("imgs", imgs(r)).put("dateTime", r.dateTime)
					.put("babyAge", Store.age(st.babies.get(r.babyId).birthDay, PkApi.date(r))).put("location", r.location)
					.put("height", r.height + "").put("weight", r.weight + "").put("BPD", r.BPD + "").put("headcirc", r.headcirc + "").put("FL", r.FL + ""));
		return a;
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
