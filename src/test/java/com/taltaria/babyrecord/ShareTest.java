/*
 * Robolectric tests of sharing from four screens: each test drives an activity against the test
 * server, taps share controls, then checks the entries UMSocialService.shares recorded and the
 * user's points in the server store. As the assertions read it, each recorded share is a String
 * array of platform, title, text, image and link. The list is static and is emptied before every
 * test, so index 0 is always the current test's first share. Points and loaded content are checked
 * through waitUntil because they arrive asynchronously.
 */
package com.taltaria.babyrecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltaria.babyrecord.activity.FourmDetailActivity;
import com.taltaria.babyrecord.activity.LearnDetailsActivity;
import com.taltaria.babyrecord.activity.NoteActivity;
import com.taltaria.babyrecord.activity.RecordDetailActivity;
import com.taltaria.babyrecord.server.Store;
import com.taltaria.babyrecord.table.RECORD;
import com.umeng.socialize.controller.UMSocialService;

import java.time.LocalDate;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShareTest extends AppTest {

	@Before
	public void noSharesYet() {
		// Shares is static, so entries left by an earlier test would otherwise shift the indices
		// read below.
		UMSocialService.shares.clear();
	}

	@Test
	public void noteIsSharedToEachTickedPlatformThenTheScreenCloses() {
		Store.User ann = login("ann");
		baby(ann, "豆豆", LocalDate.now().minusDays(100).toString());
		NoteActivity note = Robolectric.buildActivity(NoteActivity.class).setup().get();
		// Sina is handled before QZone, and that is the order the two shares are expected in
		// below.
		for (int id : new int[] { R.id.btn_sina, R.id.btn_qzone }) {
			note.findViewById(id).performClick(); // first tap authorises the platform
			note.findViewById(id).performClick(); // second tap ticks it
		}
		((EditText) note.findViewById(R.id.random_content)).setText("第一次去海边");
		note.findViewById(R.id.rightButton).performClick();
		// The test takes the screen finishing as its sign that posting and sharing are done.
		waitUntil(note::isFinishing);
		assertEquals(2, UMSocialService.shares.size());
		// A note is shared with the title 宝宝记 and the typed text as its body; fields past the
		// third are not compared.
		assertArrayEquals(new String[] { "SINA", "宝宝记", "第一次去海边" }, Arrays.copyOf(UMSocialService.shares.get(0), 3));
		assertEquals("QZONE", UMSocialService.shares.get(1)[0]);
		// Each share is worth 3 points in the tests below, so 8 means two shares plus 2 more
		// points from this note flow.
		assertEquals(2 + 2 * 3, ann.point);
	}

	@Test
	public void forumPostIsSharedFromItsMenuOnceForPoints() throws Exception {
		Store.User ann = login("ann");
		Store.Topic t = new Store.Topic();
		t.id = server.store.newId();
		t.userId = ann.id;
		// Type 3 matches the type extra that the detail screen is given.
		t.type = 3;
		t.title = "宝宝晚上总醒怎么办";
		t.content = "一岁了，晚上醒三四次";
		t.date = "2026-12-01 10:00:00";
		server.store.topics.put(t.id, t);
		FourmDetailActivity d = Robolectric.buildActivity(FourmDetailActivity.class,
				new Intent().putExtra("topicId", t.id).putExtra("type", 3)).setup().get();
		ListView replies = d.findViewById(R.id.comment_list);
		// Waits until the list holds at least one row besides its header and footer views, which
		// shows the topic has loaded.
		waitUntil(() -> replies.getAdapter() != null && replies.getAdapter().getCount() > replies.getHeaderViewsCount() + replies.getFooterViewsCount());
		for (int i = 0; i < 2; i++) {
			d.findViewById(R.id.rightButton).performClick();
			// Each right-button tap opens a popup window, so the WeChat entry is tapped inside the
			// newest one on each pass.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_weixin).performClick();
		}
		// Two shares end at 3 points, the same as one share elsewhere, so only the first share
		// earns points.
		waitUntil(() -> ann.point == 3);
		String[] shared = UMSocialService.shares.get(0);
		assertEquals("WEIXIN", shared[0]);
		assertEquals(t.title, shared[1]);
		assertEquals(t.content, shared[2]);
		// Index 4 holds the link, which for a topic ends with its id.
		assertTrue(shared[4].endsWith("topicId=" + t.id));
		// Both shares are still recorded; only the points are limited to one.
		assertEquals(2, UMSocialService.shares.size());
	}

	@Test
	public void articleIsSharedWithItsSummaryAndLink() {
		Store.User ann = login("ann");
		LearnDetailsActivity d = Robolectric.buildActivity(LearnDetailsActivity.class,
				new Intent().putExtra("id", 2).putExtra("type", 2)).setup().get();
		// Waits for the title to appear, the test's sign that the article with id 2 has arrived
		// from the server.
		waitUntil(() -> ((TextView) d.findViewById(R.id.article_title)).getText().length() > 0);
		d.findViewById(R.id.btn_sina).performClick();
		waitUntil(() -> ann.point == 3);
		// Index 3 is empty because this article is shared with no image; the link is the server's
		// base URL plus the article path and id.
		assertArrayEquals(new String[] { "SINA", "孕期吃什么：叶酸、铁和钙", "整个孕期都要注意均衡饮食。", "",
				server.baseUrl() + "learn/learnDetail.aspx?id=2" }, UMSocialService.shares.get(0));
	}

	@Test
	public void recordIsSharedWithItsTextAndFirstPhoto() throws Exception {
		Store.User ann = login("ann");
		String thumb = server.baseUrl() + "img/1.jpg";
		// Cleared first because the list is static; the record goes into MyApplication.list rather
		// than the server store, and the intent names it by the same id 7.
		MyApplication.list.clear();
		MyApplication.list.add(RECORD.fromJson(new JSONObject().put("id", 7).put("recordType", 1).put("content", "第一次吃米糊")
				.put("dateTime", "2026-12-01 10:00:00").put("imgs", new JSONArray().put(new JSONObject().put("imgId", 1)
						.put("thumbUrl", thumb).put("bigUrl", thumb)))));
		RecordDetailActivity r = Robolectric.buildActivity(RecordDetailActivity.class, new Intent().putExtra("recordId", 7)).setup().get();
		r.findViewById(R.id.btn_weixin_circle).performClick();
		waitUntil(() -> ann.point == 3);
		String[] shared = UMSocialService.shares.get(0);
		assertEquals("WEIXIN_CIRCLE", shared[0]);
		assertEquals("第一次吃米糊", shared[2]);
		// The first photo's thumbUrl is shared as the image.
		assertEquals(thumb, shared[3]);
	}
}
