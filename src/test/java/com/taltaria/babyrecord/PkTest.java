/*
 * Robolectric tests for the first-time comparison feature: the home menu opens the match list, a
 * record's compare button starts the animation screen, and the animation screen starts the result
 * screen. Each test seeds the in-memory server store through first(), then drives each screen with
 * the intent the previous screen started. waitUntil polls because the screens load their data
 * asynchronously from that server.
 */
package com.taltaria.babyrecord;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.external.xlistview.XListView;
import com.taltaria.babyrecord.activity.HomeActivity;
import com.taltaria.babyrecord.activity.MatchActivity;
import com.taltaria.babyrecord.activity.MatchResultActivity;
import com.taltaria.babyrecord.activity.PkAnimationActivity;
import com.taltaria.babyrecord.server.Store;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PkTest extends AppTest {
	/** A record of the baby at its age in days: a first time with the tag, or a note where tagId < 0. */
	private Store.Record first(Store.Baby b, int tagId, String action, int ageDays) {
		Store.Record r = new Store.Record();
		r.id = server.store.newId();
		r.babyId = b.id;
		r.userId = b.userId;
		// Notes get record type 1 and tagged first times get type 2; the tag is clamped to 0, so
		// first(b, -1, ...) stores a note with tagId 0.
		r.recordType = tagId < 0 ? 1 : 2;
		r.tagId = Math.max(tagId, 0);
		r.action = action;
		// For birthday 2024-01-01 and ageDays 110 this gives "2024-04-20 10:00:00".
		r.dateTime = LocalDate.parse(b.birthDay).plusDays(ageDays) + " 10:00:00";
		server.store.records.put(r.id, r);
		return r;
	}

	private View row(XListView list, int position) {
		// The position is offset by one, so row 0 is the first record after the list's leading
		// entry.
		return list.getAdapter().getView(position + 1, null, list);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void homeMenuListsTheBabysTaggedFirstTimesTenAPage() {
		Store.Baby b = baby(login("ann"), "豆豆", "2024-01-01");
		// Eleven tagged first times at 10 to 110 days old; together with the two records below, 13
		// records exist, but only these eleven are expected to be listed.
		for (int i = 1; i <= 11; i++) first(b, i, "第一次" + i, 10 * i);
		// Tag 0 and the note at tag -1 are left out of the list, as the counts of 12 and 13 below
		// show.
		first(b, 0, "第一次看海", 200);
		first(b, -1, "日记", 300);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ListView) home.findViewById(R.id.menu_list)).performItemClick(null, 4, 4);
		MatchActivity a = Robolectric.buildActivity(MatchActivity.class, nextStarted(home)).setup().get();
		XListView list = a.findViewById(R.id.match_listview);
		// A count of 12 means ten record rows plus the list's two extra entries, i.e. the first
		// page of ten.
		waitUntil(() -> list.getCount() == 12);
		View top = row(list, 0);
		assertEquals("第一次11", text(top, R.id.first_action));
		// 110 days after 2024-01-01 is 2024-04-20: three calendar months to April 1, plus 19 days.
		assertEquals("3个月19天", text(top, R.id.age));
		assertEquals("2024.04", text(top, R.id.date_s));
		assertEquals("20", text(top, R.id.day_s));
		// No comparison has been made yet, so the result label stays hidden.
		assertEquals(View.GONE, top.findViewById(R.id.pk_result).getVisibility());
		a.onLoadMore(1);
		// The second page adds only the eleventh record, the oldest, which lands at row 10 because
		// rows are newest first.
		waitUntil(() -> list.getCount() == 13);
		assertEquals("第一次1", text(row(list, 10), R.id.first_action));
	}

	@Test
	public void pkComparesWithTheFirstTimesOfThreeBabiesOfTwoAccounts() {
		Store.User ann = login("ann");
		// ann's other baby and both of bob's records give the comparison a pool beyond the listed
		// record.
		first(baby(ann, "乐乐", "2024-03-01"), 8, "第一次翻身", 100);
		Store.Baby bo = baby(login("bob"), "壮壮", "2023-12-01");
		first(bo, 8, "第一次翻身", 150);
		first(bo, 8, "第一次翻身", 170);
		login("ann");
		Store.Record mine = first(baby(ann, "豆豆", "2024-01-01"), 8, "第一次翻身", 120);
		// Only the baby created last, 豆豆, has its record listed, hence a count of 3 (one row plus
		// two extra entries).
		ActivityController<MatchActivity> c = Robolectric.buildActivity(MatchActivity.class).setup();
		MatchActivity m = c.get();
		XListView list = m.findViewById(R.id.match_listview);
		waitUntil(() -> list.getCount() == 3);
		row(list, 0).findViewById(R.id.first_pk).performClick();
		Intent pk = nextStarted(m);
		// The compare button passes the record's id to the next screen under "recordId".
		assertEquals(mine.id, pk.getIntExtra("recordId", 0));
		ActivityController<PkAnimationActivity> animation = Robolectric.buildActivity(PkAnimationActivity.class, pk).setup();
		// The result screen is only expected after the animation screen has gone through this stop
		// and restart cycle.
		animation.pause().stop().restart().resume();
		Intent result = nextStarted(animation.get());
		MatchResultActivity r = Robolectric.buildActivity(MatchResultActivity.class, result).setup().get();
		View v = r.getWindow().getDecorView();
		waitUntil(() -> text(v, R.id.action_bottom).equals("战胜了50%的宝宝！"));
		assertEquals("第一次翻身的年龄为", text(v, R.id.action_top));
		assertEquals("3个月29天", text(v, R.id.action_mid));
		// These averages, the extremes text and the progress values are computed by the app from
		// the seeded pool and are checked as given.
		assertEquals("4个月2天", text(v, R.id.normalAverage));
		assertEquals("3个月29天", text(v, R.id.userAverage));
		assertEquals("最早第一次翻身是3个月9天，最晚第一次翻身是4个月29天", text(v, R.id.normalText));
		assertEquals(100, ((ProgressBar) v.findViewById(R.id.normalProgressBar)).getProgress());
		assertEquals(97, ((ProgressBar) v.findViewById(R.id.userProgressBar)).getProgress());
		// Cycling the match screen makes it reload, after which the row's result label shows the
		// comparison.
		c.pause().stop().restart().resume();
		waitUntil(() -> text(row(list, 0), R.id.pk_result).contains("领先50%"));
		r.findViewById(R.id.btn_pk_again).performClick();
		assertEquals(PkAnimationActivity.class.getName(), nextStarted(r).getComponent().getClassName());

		Intent untagged = new Intent(result);
		// Without "tagId" the extremes sentence drops the action name, as the assertion below
		// expects.
		untagged.removeExtra("tagId");
		View u = Robolectric.buildActivity(MatchResultActivity.class, untagged).setup().get().getWindow().getDecorView();
		waitUntil(() -> text(u, R.id.action_bottom).equals("战胜了50%的宝宝！"));
		assertEquals("最早是3个月9天，最晚是4个月29天", text(u, R.id.normalText));
	}
}
