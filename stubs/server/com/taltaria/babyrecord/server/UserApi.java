// The backend replacement: accounts, keys, login points and user info (user/*, basic/loginAddPoint, home/getUserInfo).
package com.taltaria.babyrecord.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;

import com.taltaria.babyrecord.server.Store.Baby;
import com.taltaria.babyrecord.server.Store.User;

import static com.taltaria.babyrecord.server.StubServer.fail;
import static com.taltaria.babyrecord.server.StubServer.ok;

public class UserApi {
	public static void register(StubServer s) {
		Store st = s.store;
		s.on("user/getRandKey.aspx", p -> {
			String k = Store.key();
			st.randKeys.add(k);
			return ok("randKey", k);
		});
		s.on("user/getSingleKey.aspx", p -> {
			String k = p.getOrDefault("randKey", "");
			if (!md5(k + "babyrecord").equals(p.get("sign")) || !st.randKeys.remove(k)) return fail("签名错误");
			User u = st.newUser();
			u.singleKey = Store.key();
			return login(st, u).put("singleKey", u.singleKey);
		});
		s.on("user/login.aspx", p -> {
			String name = p.getOrDefault("userName", ""), key = p.getOrDefault("singleKey", "");
			User u = st.find(name.isEmpty()
					? x -> !key.isEmpty() && key.equals(x.singleKey)
					: x -> name.equals(x.userName) && x.password.equals(p.get("password")));
			return u == null ? fail("用户名或密码错误") : login(st, u);
		});
		s.on("user/snsLogin.aspx", p -> {
			String sns = p.get("openType") + ":" + p.get("openId");
			User u = st.find(x -> sns.equals(x.sns));
			boolean first = u == null;
			if (first) (u = st.newUser()).sns = sns;
			return login(st, u).put("isFirst", first ? 1 : 0);
		});
		s.on("basic/loginAddPoint.aspx", p -> {
			User u = st.auth(p);
			if (u == null) return Store.relogin();
			String today = LocalDate.now().toString();
			if (today.equals(u.pointDay)) return fail("今天已经加过积分", "point", u.point + "");
			u.pointDay = today;
			u.point += 5;
			return ok("point", u.point + "");
		});
		s.on("home/getUserInfo.aspx", p -> {
			User u = st.user(p.get("userId"));
			if (u == null) return fail("用户不存在");
			JSONArray babies = new JSONArray();
			for (Baby b : st.babiesOf(u.id))
				babies.put(new JSONObject().put("id", b.id).put("name", b.name).put("recordNum", st.recordsOf(b.id).size())
						.put("age", Store.age(b.birthDay)).put("birthDay", b.birthDay).put("pic", b.pic));
			return ok("userId", u.id, "userPic", u.pic, "userName", u.userName, "mobile", u.mobile, "email", u.email,
					"qq", u.qq, "address", u.address, "point", u.point + "", "baby", babies);
		});
	}

	static JSONObject login(Store st, User u) throws Exception {
		u.checkKey = Store.key();
		return ok("userId", u.id, "checkKey", u.checkKey, "hasBaby", st.babiesOf(u.id).isEmpty() ? 0 : 1);
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}
}
