// The backend replacement: a user's babies (babies/addBaby, getBabyInfo, editBaby, deleteBaby).
package com.taltaria.babyrecord.server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.json.JSONObject;

import com.taltaria.babyrecord.server.Store.Baby;
import com.taltaria.babyrecord.server.Store.User;

import static com.taltaria.babyrecord.server.StubServer.fail;
import static com.taltaria.babyrecord.server.StubServer.ok;

public class BabyApi {
	public static void register(StubServer s) {
		Store st = s.store;
		s.on("babies/addBaby.aspx", p -> {
			User u = st.auth(p);
			if (u == null) return Store.relogin();
			Baby b = new Baby();
			b.id = st.newId();
			b.userId = u.id;
			JSONObject err = set(s, b, p);
			if (err != null) return err;
			st.babies.put(b.id, b);
			return ok("babyId", b.id, "point", u.point + "");
		});
		s.on("babies/getBabyInfo.aspx", p -> {
			Baby b = baby(st, p.get("babyId"));
			return b == null ? fail("宝宝不存在") : ok("name", b.name, "age", Store.age(b.birthDay), "birthDay", b.birthDay,
					"pic", b.pic, "showPic", b.showPic, "sex", b.sex);
		});
		s.on("babies/editBaby.aspx", p -> {
			User u = st.auth(p);
			if (u == null) return Store.relogin();
			Baby b = baby(st, p.get("babyId"));
			if (b == null || b.userId != u.id) return fail("宝宝不存在");
			JSONObject err = set(s, b, p);
			return err != null ? err : ok();
		});
		s.on("babies/deleteBaby.aspx", p -> {
			User u = st.auth(p);
			if (u == null) return Store.relogin();
			Baby b = baby(st, p.get("babyId"));
			if (b == null || b.userId != u.id) return fail("宝宝不存在");
			st.babies.remove(b.id);
			return ok("point", u.point + "");
		});
	}

	static Baby baby(Store st, String id) {
		try {
			return st.babies.get(Integer.valueOf(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Name, birthday ("yyyy-M-d", kept as yyyy-MM-dd), sex and a new picture (base64) from the request. */
	static JSONObject set(StubServer s, Baby b, Map<String, String> p) throws Exception {
		String name = p.getOrDefault("name", "").trim();
		if (name.isEmpty()) return fail("宝宝昵称不能为空");
		LocalDate day;
		try {
			day = LocalDate.parse(p.getOrDefault("birthDay", ""), DateTimeFormatter.ofPattern("yyyy-M-d"));
		} catch (Exception e) {
			return fail("日期格式不对");
		}
		b.name = name;
		b.birthDay = day.toString();
		b.sex = p.get("sex");
		String pic = p.getOrDefault("pic", "");
		if (!pic.isEmpty()) b.pic = s.savePicture(pic);
		return null;
	}
}
