// The backend replacement: baby PK (pk/firstDataPk, pk/babyPk) over the "first time" records of all babies.
package com.taltaria.babyrecord.server;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.taltaria.babyrecord.server.Store.Baby;
import com.taltaria.babyrecord.server.Store.Record;

import static com.taltaria.babyrecord.server.BasicApi.num;
import static com.taltaria.babyrecord.server.BasicApi.page;
import static com.taltaria.babyrecord.server.BasicApi.hasMore;
import static com.taltaria.babyrecord.server.StubServer.fail;
import static com.taltaria.babyrecord.server.StubServer.ok;

public class PkApi {
	public static void register(StubServer s) {
		Store st = s.store;
		s.on("pk/firstDataPk.aspx", p -> {
			Baby b = BabyApi.baby(st, p.get("babyId"));
			if (b == null) return fail("宝宝不存在");
			List<Record> l = st.recordsOf(b.id).stream().filter(r -> r.recordType == 2 && r.tagId > 0)
					.sorted(Comparator.comparing((Record r) -> r.dateTime).reversed()).toList();
			JSONArray a = new JSONArray();
			for (Record r : page(l, p))
				a.put(new JSONObject().put("recordId", r.id).put("textContent", r.action).put("tagId", r.tagId).put("dateTime", r.dateTime)
						.put("age", Store.age(b.birthDay, date(r))).put("recordType", r.recordType).put("pkResult", r.pkResult));
			return ok("record", a, "hasMore", hasMore(l, p));
		});
		s.on("pk/babyPk.aspx", p -> {
			Baby b = BabyApi.baby(st, p.get("babyId"));
			Record r = st.records.get(num(p, "recordId"));
			if (b == null || r == null || r.babyId != b.id || r.tagId == 0) return fail("记录不存在");
			long mine = days(st, r);
			Map<Integer, Long> first = new HashMap<>();
			for (Record o : st.records.values())
				if (o.recordType == 2 && o.tagId == r.tagId && st.babies.containsKey(o.babyId)) first.merge(o.babyId, days(st, o), Math::min);
			LongSummaryStatistics all = first.values().stream().mapToLong(d -> d).summaryStatistics();
			LongSummaryStatistics own = st.recordsOf(b.id).stream().filter(o -> o.recordType == 2 && o.tagId == r.tagId)
					.mapToLong(o -> days(st, o)).summaryStatistics();
			first.remove(b.id);
			int largeThan = first.isEmpty() ? 0 : (int) (first.values().stream().filter(d -> d > mine).count() * 100 / first.size());
			r.pkResult = largeThan + "";
			JSONObject t = null;
			for (JSONObject o : BasicApi.list(st.data.getJSONArray("tags"))) if (o.getInt("tagId") == r.tagId) t = o;
			long pd = t.getInt("type") == 0 ? 280 + mine : mine, na = Math.round(all.getAverage()), ua = Math.round(own.getAverage());
			String leve = t.getInt("end") == 0 || pd >= t.getInt("start") && pd <= t.getInt("end") ? "正常" : pd < t.getInt("start") ? "偏早" : "偏晚";
			return ok("largeThan", largeThan, "leve", leve, "normalEarliest", age(b, all.getMin()), "normalLater", age(b, all.getMax()),
					"normalAverage", age(b, na), "normalAverageDay", na, "userEarliest", age(b, own.getMin()), "userLater", age(b, own.getMax()),
					"userAverage", age(b, ua), "userAverageDay", ua);
		});
	}

	static LocalDate date(Record r) {
		return LocalDate.parse(r.dateTime.substring(0, 10));
	}

	/** The record's age in days: from its baby's birthday to its date. */
	static long days(Store st, Record r) {
		return ChronoUnit.DAYS.between(LocalDate.parse(st.babies.get(r.babyId).birthDay), date(r));
	}

	static String age(Baby b, long days) {
		return Store.age(b.birthDay, LocalDate.parse(b.birthDay).plusDays(days));
	}
}
