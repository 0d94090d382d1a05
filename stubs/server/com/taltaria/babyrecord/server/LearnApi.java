// The backend replacement: the day's articles for the baby's age (learn/*), ad details, and the home's index (latest records and the ad banner).
package com.taltaria.babyrecord.server;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.taltaria.babyrecord.server.Store.Baby;
import com.taltaria.babyrecord.server.Store.Record;

import static com.taltaria.babyrecord.server.BasicApi.list;
import static com.taltaria.babyrecord.server.StubServer.fail;
import static com.taltaria.babyrecord.server.StubServer.ok;

public class LearnApi {
	public static void register(StubServer s) {
		Store st = s.store;
		s.on("learn/learn.aspx", p -> {
			Baby b = BabyApi.baby(st, p.get("babyId"));
			if (b == null) return fail("宝宝不存在");
			String date = p.getOrDefault("dateTime", "").split(" ")[0];
			long day = ChronoUnit.DAYS.between(LocalDate.parse(b.birthDay), LocalDate.parse(date));
			JSONArray a = new JSONArray();
			for (JSONObject o : list(st.data.getJSONArray("articles")))
				if (o.getInt("from") <= day && day <= o.getInt("to"))
					a.put(new JSONObject().put("id", o.get("id")).put("type", o.get("type")).put("date", date)
							.put("title", o.get("title")).put("img", "").put("textContent", o.get("text")));
			return ok("articals", a);
		});
		s.on("learn/learnDetail.aspx", p -> detail(st, "articles", p).put("url", s.baseUrl() + "learn/learnDetail.aspx?id=" + p.get("id")));
		s.on("basic/getAdDetail.aspx", p -> detail(st, "ads", p).put("url", s.baseUrl() + "basic/getAdDetail.aspx?id=" + p.get("id")));
		s.on("home/recoreIndex.aspx", p -> {
			JSONArray ads = new JSONArray();
			List<Record> records = RecordApi.sorted(st, p, r -> true);
			for (JSONObject o : list(st.data.getJSONArray("ads")))
				ads.put(new JSONObject().put("articalId", o.get("id")).put("title", o.get("title")).put("picUrl", ""));
			return ok("record", RecordApi.json(st, records.subList(0, Math.min(10, records.size()))), "ad", new JSONObject().put("content", ads));
		});
	}

	/** An article or an ad of data.json by id, with the fields of the detail screen. */
	static JSONObject detail(Store st, String kind, Map<String, String> p) throws JSONException {
		for (JSONObject o : list(st.data.getJSONArray(kind)))
			if (o.getInt("id") == BasicApi.num(p, "id"))
				return ok("title", o.get("title"), "shortText", o.get("text"), "content", o.get("content"), "author",
						o.get("author"), "date", o.get("date"), "shareImg", "");
		return fail("内容不存在");
	}
}
