// The backend replacement: accounts, keys, passwords, login points, point rules and user info (user/*, basic/loginAddPoint, basic/viewPointRule, home/getUserInfo).
package com.taltaria.babyrecord.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import com.taltaria.babyrecord.server.Store.Baby;
import com.taltaria.babyrecord.server.Store.User;

import static com.taltaria.babyrecord.server.StubServer.fail;
import static com.taltaria.babyrecord.server.StubServer.ok;

public class UserApi {
	public static void register(StubServer s) {
		Store st = s.store;
		account(s, st);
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

	/** Registration, passwords, profile and logout. */
	static void account(StubServer s, Store st) {
		s.on("user/singleKeyRegister.aspx", p -> {
			String name = p.getOrDefault("userName", ""), key = p.getOrDefault("singleKey", "");
			if (st.find(x -> name.equals(x.userName)) != null) return fail("用户名已存在");
			// the anonymous account of this install becomes the registered one
			User u = st.find(x -> !key.isEmpty() && key.equals(x.singleKey) && x.userName.isEmpty());
			if (u == null) u = st.newUser();
			u.userName = name;
			u.password = p.get("password");
			u.email = p.getOrDefault("email", "");
			u.mobile = p.getOrDefault("mobile", "");
			u.pic = s.savePicture(p.get("pic"));
			return login(st, u);
		});
		s.on("user/resetPassword.aspx", p -> {
			boolean mail = "2".equals(p.get("type"));
			String account = p.getOrDefault("account", "");
			User u = st.find(x -> x.userName.equals(p.get("userName")) && account.equals(mail ? x.email : x.mobile));
			if (u == null || account.isEmpty()) return fail(mail ? "用户名与邮箱不匹配" : "用户名与手机号不匹配");
			if (mail) {
				u.password = Store.key().substring(0, 8);
				s.log("mail to " + u.email + ": " + u.userName + "，您好！您在宝宝记的密码已重置为 " + u.password + " ，请登录后修改。");
			} else {
				u.mobileCode = String.format("%06d", new Random().nextInt(1000000));
				s.log("sms to " + u.mobile + ": 您的宝宝记验证码是 " + u.mobileCode);
			}
			return ok();
		});
		s.on("user/checkMobileCode.aspx", p -> {
			String code = p.getOrDefault("code", "");
			User u = st.find(x -> !code.isEmpty() && code.equals(x.mobileCode) && x.mobile.equals(p.get("mobile")));
			if (u == null) return fail("验证码错误");
			u.mobileCode = "";
			return login(st, u);
		});
		s.on("user/mobileSetNewPassword.aspx", p -> {
			User u = st.auth(p);
			if (u == null) return Store.relogin();
			u.password = p.get("password");
			return ok();
		});
		s.on("user/changePassword.aspx", p -> {
			User u = st.auth(p);
			if (u == null) return Store.relogin();
			if (!u.password.equals(p.get("oldPassword"))) return fail("原密码错误");
			u.password = p.get("newPassword");
			return ok();
		});
		s.on("user/editUserInfo.aspx", p -> {
			User u = st.auth(p);
			if (u == null) return Store.relogin();
			String name = p.getOrDefault("userName", "");
			if (st.find(x -> !name.isEmpty() && x != u && name.equals(x.userName)) != null) return fail("用户名已存在");
			u.userName = name;
			u.email = p.getOrDefault("email", "");
			u.mobile = p.getOrDefault("mobile", "");
			u.qq = p.getOrDefault("qq", "");
			u.address = p.getOrDefault("address", "");
			String pic = s.savePicture(p.get("pic"));
			if (!pic.isEmpty()) u.pic = pic;
			return ok("userPic", u.pic);
		});
		s.on("user/logout.aspx", p -> {
			User u = st.auth(p);
			if (u != null) u.checkKey = Store.key();
			return ok();
		});
		s.on("basic/viewPointRule.aspx", p -> {
			JSONArray rules = st.data.getJSONArray("pointRule");
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < rules.length(); i++) b.append(i + 1).append(". ").append(rules.getString(i)).append('\n');
			return ok("content", b.toString().trim());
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
