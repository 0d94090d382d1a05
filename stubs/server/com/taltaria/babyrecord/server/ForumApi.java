// The backend replacement: the forum (forum/*): age groups and cities, the three boards, posts, replies, reports, pictures, my posts.
package com.taltaria.babyrecord.server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.taltaria.babyrecord.server.Store.Baby;
import com.taltaria.babyrecord.server.Store.Reply;
import com.taltaria.babyrecord.server.Store.Topic;
import com.taltaria.babyrecord.server.Store.User;

import static com.taltaria.babyrecord.server.BasicApi.hasMore;
import static com.taltaria.babyrecord.server.StubServer.fail;
import static com.taltaria.babyrecord.server.StubServer.ok;

public class ForumApi {
	static final Pattern IMG = Pattern.compile("\\[img\\]([^\\[]*)\\[/img\\]");

	public static void register(StubServer s) {
		Store st = s.store;
		s.on("forum/sameAgeCatogry.aspx", p -> ok("list", st.data.getJSONArray("forumAges")));
		s.on("forum/sameCityCatogry.aspx", p -> ok("list", st.data.getJSONArray("forumCities")));
		s.on("forum/sameCityMama.aspx", p -> topics(st, p, t -> t.type == 1 && t.catogryId == num(p, "catogryId")));
		s.on("forum/sameAge.aspx", p -> topics(st, p, t -> t.type == 2 && t.catogryId == num(p, "catogryId")));
		s.on("forum/FastAsk.aspx", p -> topics(st, p, t -> t.type == 3));
		s.on("forum/publishSameCity.aspx", p -> publish(st, p, 1));
		s.on("forum/publishSameAge.aspx", p -> publish(st, p, 2));
		s.on("forum/publishFastAsk.aspx", p -> publish(st, p, 3));
		s.on("forum/attachupload.aspx", p -> st.auth(p) == null ? Store.relogin() : ok("url", s.savePicture(p.get("pic"))));
		s.on("forum/showtopic.aspx", p -> {
			Topic t = st.topics.get(num(p, "topicId"));
			if (t == null) return fail("帖子不存在");
			User u = st.auth(p);
			if (u != null && u.id == t.userId && num(p, "changeReadStatus") == 1) t.unread = 0;
			if (num(p, "pageIndex") == 0) t.views++;
			List<JSONObject> replies = new ArrayList<>();
			for (Reply r : t.replies)
				replies.add(person(st, r.userId, new JSONObject()).put("id", r.id).put("textContent", r.content).put("dateTime", r.date));
			String text = IMG.matcher(t.content).replaceAll("").trim();
			JSONObject topic = person(st, t.userId, item(st, t)).put("dateTime", t.date).put("viewNum", t.views)
					.put("catogryId", t.catogryId).put("textContent", t.content)
					.put("shortContext", text.substring(0, Math.min(50, text.length())))
					.put("bbsUrl", s.baseUrl() + "forum/showtopic.aspx?topicId=" + t.id);
			return page(replies, p).put("topic", topic.put("shareImg", topic.get("showImage")));
		});
		s.on("forum/postreply.aspx", p -> {
			User u = st.auth(p);
			Topic t = st.topics.get(num(p, "topicId"));
			String content = p.getOrDefault("content", "").trim();
			if (u == null) return Store.relogin();
			if (t == null) return fail("帖子不存在");
			if (content.isEmpty()) return fail("回复内容不能为空");
			Reply to = t.replies.stream().filter(r -> r.id == num(p, "commentId")).findFirst().orElse(null);
			Reply r = new Reply();
			r.id = st.newId();
			r.userId = u.id;
			r.content = (to == null ? "" : "回复 " + name(st.users.get(to.userId)) + ":") + content;
			r.date = p.getOrDefault("dateTime", now());
			t.replies.add(r);
			if (u.id != t.userId) t.unread++;
			return ok("replyId", r.id);
		});
		s.on("forum/sendreport.aspx", p -> {
			User u = st.auth(p);
			if (u == null) return Store.relogin();
			if (p.getOrDefault("content", "").length() <= 15) return fail("举报理由必须多于15个字");
			st.reports.add(p.get("topicId") + " " + u.id + " " + p.get("content"));
			return ok();
		});
		s.on("forum/mytopics.aspx", p -> {
			User u = st.auth(p);
			return u == null ? Store.relogin() : topics(st, p, t -> t.userId == u.id && (num(p, "type") == 0 || t.type == num(p, "type")));
		});
		s.on("forum/myposts.aspx", p -> {
			User u = st.auth(p);
			return u == null ? Store.relogin() : topics(st, p, t -> t.replies.stream().anyMatch(r -> r.userId == u.id));
		});
		s.on("forum/hasunreadreply.aspx", p -> ok("hasUnread",
				st.topics.values().stream().anyMatch(t -> t.userId == num(p, "userid") && t.unread > 0)));
	}

	static JSONObject publish(Store st, Map<String, String> p, int type) throws Exception {
		User u = st.auth(p);
		if (u == null) return Store.relogin();
		String title = p.getOrDefault("title", "").trim();
		if (title.isEmpty()) return fail("请输入标题");
		Topic t = new Topic();
		t.id = st.newId();
		t.userId = u.id;
		t.type = type;
		t.catogryId = type == 3 ? 0 : num(p, "catogryId");
		t.title = title;
		t.content = p.getOrDefault("content", "");
		t.date = now();
		st.topics.put(t.id, t);
		return ok("topicId", t.id);
	}

	/** A page of the topics that pass the filter, newest first. */
	static JSONObject topics(Store st, Map<String, String> p, Predicate<Topic> f) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (Topic t : st.topics.values())
			if (f.test(t)) list.add(0, item(st, t));
		return page(list, p);
	}

	static JSONObject page(List<JSONObject> all, Map<String, String> p) throws Exception {
		return ok("list", new JSONArray(BasicApi.page(all, p)), "hasMore", hasMore(all, p));
	}

	/** A topic as the lists show it (FOURM, MY_TOPIC, PARTICIPATE). */
	static JSONObject item(Store st, Topic t) throws Exception {
		Matcher m = IMG.matcher(t.content);
		return new JSONObject().put("id", t.id).put("userId", t.userId).put("type", t.type).put("title", t.title)
				.put("date", t.date).put("replayNum", t.replies.size()).put("unReadReplay", t.unread)
				.put("showImage", m.find() ? m.group(1) : "").put("userName", name(st.users.get(t.userId)))
				.put("content", IMG.matcher(t.content).replaceAll("").trim());
	}

	static JSONObject person(Store st, int userId, JSONObject o) throws Exception {
		User u = st.users.get(userId);
		List<Baby> b = st.babiesOf(userId);
		return o.put("userName", name(u)).put("userPhoto", u.pic).put("babyAge", b.isEmpty() ? "" : Store.age(b.get(0).birthDay));
	}

	static String name(User u) {
		return u.userName.isEmpty() ? "游客" + u.id : u.userName;
	}

	static int num(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(p.get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
}
