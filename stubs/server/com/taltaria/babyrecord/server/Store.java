// The backend replacement: its state in memory, plus the content a real backend holds (data.json).
package com.taltaria.babyrecord.server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	public static class User {
		public int id, point;
		public String userName = "", password = "", singleKey = "", checkKey = "", sns = "", pointDay = "";
		public String email = "", mobile = "", qq = "", address = "", pic = "", mobileCode = "";
		public String showInWeb = "1", getPushInfo = "1";
		public final Set<Integer> ads = new LinkedHashSet<>();
		public final List<String> feedback = new ArrayList<>();
		public final Set<String> shares = new LinkedHashSet<>();
	}

	public static class Baby {
		public int id, userId;
		public String name, birthDay, sex, pic = "", showPic = "";
	}

	/** recordType 1 note, 2 first time, 3 growth */
	public static class Record {
		public int id, babyId, userId, recordType, mood, tagId;
		public String content = "", dateTime = "", location = "", action = "";
		public String pkResult = "0";
		public float height, weight, BPD, headcirc, FL;
		public final List<Image> images = new ArrayList<>();
	}

	public static class Image {
		public int imgId;
		public String thumbUrl, bigUrl;
	}

	public static class Topic {
		public int id, userId, type, catogryId, views, unread;
		public String title, content, date;
		public final List<Reply> replies = new ArrayList<>();
	}

	public static class Reply {
		public int id, userId;
		public String content, date;
	}

	public final Map<Integer, User> users = new LinkedHashMap<>();
	public final Map<Integer, Topic> topics = new LinkedHashMap<>();
	public final List<String> reports = new ArrayList<>();
	public final Map<Integer, Baby> babies = new LinkedHashMap<>();
	public final Map<Integer, Record> records = new LinkedHashMap<>();
	public final Set<String> randKeys = new HashSet<>();
	public final List<byte[]> pics = new ArrayList<>();
	public final Map<String, byte[]> files = new HashMap<>();
	public final JSONObject data;
	private int lastId;

	public Store() {
		try {
			data = new JSONObject(new String(Store.class.getResourceAsStream("data.json").readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int newId() {
		return ++lastId;
	}

	public static String key() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public User newUser() {
		User u = new User();
		u.id = newId();
		users.put(u.id, u);
		return u;
	}

	public User find(Predicate<User> f) {
		return users.values().stream().filter(f).findFirst().orElse(null);
	}

	public User user(String id) {
		try {
			return users.get(Integer.valueOf(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public User auth(Map<String, String> p) {
		User u = user(p.get("userId"));
		return u != null && u.checkKey.equals(p.get("checkKey")) ? u : null;
	}

	public static JSONObject relogin() throws JSONException {
		return StubServer.fail("请重新登录");
	}

	public List<Baby> babiesOf(int userId) {
		return babies.values().stream().filter(b -> b.userId == userId).toList();
	}

	public List<Record> recordsOf(int babyId) {
		return records.values().stream().filter(r -> r.babyId == babyId).toList();
	}

	public static String age(String birthDay) {
		return age(birthDay, LocalDate.now());
	}

	public static String age(String birthDay, LocalDate t) {
		LocalDate b = LocalDate.parse(birthDay);
		if (b.isAfter(t)) return "孕" + (280 - ChronoUnit.DAYS.between(t, b)) / 7 + "周";
		Period a = Period.between(b, t);
		return (a.getYears() > 0 ? a.getYears() + "岁" : "") + (a.getMonths() > 0 ? a.getMonths() + "个月" : "") + a.getDays() + "天";
	}
}
