/*
 * Drives the forum: choosing an age or city circle on the first visit, paging posts per board,
 * publishing a question with a picture, replying and replying to replies, reporting a post,
 * opening post images, and the unread mark a reply leaves for a post's author. topic seeds posts
 * straight into the server's Store. as switches the app to another user by rewriting userId,
 * checkKey and the MyApplication.userinfo name, so one test can act as two users. rows counts a
 * list's data rows without header and footer views, and most waits are on that count.
 */
package com.taltaria.babyrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.external.xlistview.XListView;
import com.taltaria.babyrecord.activity.ChooseAgeActivity;
import com.taltaria.babyrecord.activity.ChooseCityActivity;
import com.taltaria.babyrecord.activity.FourmActivity;
import com.taltaria.babyrecord.activity.FourmDetailActivity;
import com.taltaria.babyrecord.activity.HomeActivity;
import com.taltaria.babyrecord.activity.ParticipateActivity;
import com.taltaria.babyrecord.activity.SendTopicActivity;
import com.taltaria.babyrecord.activity.ShowWebImageActivity;
import com.taltaria.babyrecord.activity.TopicActivity;
import com.taltaria.babyrecord.adapter.FourmAdapter;
import com.taltaria.babyrecord.server.Store;
import com.taltaria.babyrecord.table.USERINFO;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ForumTest extends AppTest {

	@Before
	public void noCircleChosen() {
		// With no circle chosen, opening a board tab is expected to start a picker first.
		MyApplication.same_year = MyApplication.same_city = "";
	}

	/**
	 * The field name catogryId is used as it stands; all seeded topics share one fixed post date.
	 */
	private Store.Topic topic(Store.User u, int type, int catogryId, String title, String content) {
		Store.Topic t = new Store.Topic();
		t.id = server.store.newId();
		t.userId = u.id;
		t.type = type;
		t.catogryId = catogryId;
		t.title = title;
		t.content = content;
		t.date = "2026-12-01 10:00:00";
		server.store.topics.put(t.id, t);
		return t;
	}

	/** Makes u the app's user, as the home's user info leaves it. */
	private void as(Store.User u) throws Exception {
		prefs().edit().putInt("userId", u.id).putString("checkKey", u.checkKey).commit();
		// The user info carries only the name, which is all the reply checks below compare
		// against.
		MyApplication.userinfo = USERINFO.fromJson(new JSONObject().put("userName", u.userName));
	}

	private <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static int rows(ListView list) {
		// The count is -1 before an adapter is set, so a wait for any count of 0 or more cannot
		// pass before the list is first filled.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private FourmDetailActivity detail(Store.Topic t) {
		FourmDetailActivity d = open(FourmDetailActivity.class, new Intent().putExtra("topicId", t.id).putExtra("type", t.type));
		// A topic without replies already gives at least one row, so this waits only for the first
		// load.
		waitUntil(() -> rows(d.findViewById(R.id.comment_list)) >= 1);
		return d;
	}

	private void reply(FourmDetailActivity d, String text) {
		((EditText) d.findViewById(R.id.reply_content)).append(text);
		// The text was appended rather than set, so an emoji already inserted stays in front; the
		// reply-to prefix is not in the field, as setText before a post still yields it.
		d.findViewById(R.id.btn_post).performClick();
	}

	/** The cities of the region list's shown cells that are highlighted. */
	private static List<String> highlighted(ListView regions) {
		// Only cells currently on screen are checked; a cell counts as highlighted when it has a
		// background.
		List<String> l = new ArrayList<>();
		for (int i = 0; i < regions.getChildCount(); i++) {
			GridView g = regions.getChildAt(i).findViewById(R.id.choose_list_item_grid);
			// The inner loop walks the city cells of one visible region row.
			for (int j = 0; j < g.getChildCount(); j++)
				if (g.getChildAt(j).getBackground() != null) l.add(((TextView) g.getChildAt(j)).getText().toString());
		}
		return l;
	}

	@Test
	public void firstVisitPicksTheAgeCircleThenPagesItsPosts() {
		Store.User ann = login("ann");
		// 12 posts in baby category 4, 11 questions and one post in another category make page
		// sizes of 10 visible.
		for (int i = 0; i < 12; i++) topic(ann, 2, 4, "帖子" + i, "");
		for (int i = 0; i < 11; i++) topic(ann, 3, 0, "快问" + i, "");
		topic(ann, 2, 5, "别的圈", "");
		FourmActivity fourm = open(FourmActivity.class, new Intent().putExtra("tab", 1));
		Intent pick = nextStarted(fourm);
		assertEquals(ChooseAgeActivity.class.getName(), pick.getComponent().getClassName());
		// Built with create only, so no ages are loaded yet; the save must then be refused and the
		// screen stays open.
		ChooseAgeActivity early = Robolectric.buildActivity(ChooseAgeActivity.class, pick).create().get();
		early.findViewById(R.id.rightButton).performClick();
		assertFalse(early.isFinishing());
		ChooseAgeActivity age = open(ChooseAgeActivity.class, pick);
		ListView ages = age.findViewById(R.id.age_list);
		// Nine age rows are expected, and position 3 maps to category 4, which is stored as
		// catogryBabyId.
		waitUntil(() -> rows(ages) == 9);
		ages.performItemClick(null, 3, 3);
		age.findViewById(R.id.rightButton).performClick();
		assertEquals(4, prefs().getInt("catogryBabyId", 0));
		// Result code 1 tells the forum the age picker is done; the city picker below uses 2.
		shadowOf(fourm).receiveResult(pick, 1, null);
		XListView list = fourm.findViewById(R.id.forum_list);
		// The first page holds 10 of the 12 posts, and loading more brings the rest.
		waitUntil(() -> rows(list) == 10);
		assertEquals("2024宝宝圈", ((TextView) fourm.findViewById(R.id.headerTitle)).getText().toString());
		fourm.onLoadMore(1);
		waitUntil(() -> rows(list) == 12);
		// With 12 rows, position 0 is the header and position 13 the footer; clicking either must
		// start nothing.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 13, 13);
		assertNull(shadowOf(fourm).getNextStartedActivity());
		// The question board pages its 11 questions as 10 and then 11.
		fourm.findViewById(R.id.layout_question).performClick();
		waitUntil(() -> rows(list) == 10);
		fourm.onLoadMore(1);
		waitUntil(() -> rows(list) == 11);
		fourm.findViewById(R.id.layout_baby).performClick();
		// Returning to the baby board must switch the wrapped adapter back to FourmAdapter with
		// its first page of 10.
		waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof FourmAdapter && rows(list) == 10);
	}

	@Test
	public void mamaCircleStartsAtGuangdongAndSwitchesToThePickedCity() {
		Store.User ann = login("ann");
		topic(ann, 1, 7, "北京妈妈聚会", "");
		FourmActivity fourm = open(FourmActivity.class, new Intent().putExtra("tab", 2));
		Intent pick = nextStarted(fourm);
		ChooseCityActivity city = open(ChooseCityActivity.class, pick);
		// Opening the city picker is expected to store a default region name before any choice is
		// made.
		waitUntil(() -> "广东".equals(prefs().getString("city_name", "")));
		ListView regions = city.findViewById(R.id.city_list);
		waitUntil(() -> regions.getChildCount() > 2);
		((GridView) regions.getChildAt(0).findViewById(R.id.choose_list_item_grid)).getChildAt(0).performClick();
		// Tapping the first cell of the first row leaves exactly one highlighted cell.
		waitUntil(() -> highlighted(regions).equals(List.of("陕西")));
		regions.scrollListBy(2000);
		// After scrolling down, none of the rows then shown is highlighted, so the highlight does
		// not carry over to reused row views.
		waitUntil(() -> regions.getFirstVisiblePosition() > 0 && regions.getLastVisiblePosition() == 6);
		assertEquals(List.of(), highlighted(regions));
		regions.scrollListBy(-2000);
		waitUntil(() -> regions.getFirstVisiblePosition() == 0);
		((GridView) regions.getChildAt(2).findViewById(R.id.choose_list_item_grid)).getChildAt(0).performClick();
		city.findViewById(R.id.rightButton).performClick();
		// The cell picked in the third row maps to category 7, the category of the seeded post.
		assertEquals(7, prefs().getInt("catogryMamaId", 0));
		shadowOf(fourm).receiveResult(pick, 2, null);
		waitUntil(() -> rows(fourm.findViewById(R.id.forum_list)) == 1);
		assertEquals("北京妈妈", ((TextView) fourm.findViewById(R.id.headerTitle)).getText().toString());
	}

	@Test
	public void aQuestionWithAPictureIsPublishedToTheAskBoard() throws Exception {
		login("ann");
		FourmActivity fourm = open(FourmActivity.class, new Intent().putExtra("tab", 3));
		fourm.findViewById(R.id.btn_send_topic).performClick();
		Intent send = nextStarted(fourm);
		// The board's tab number is passed to the send screen as currentType.
		assertEquals(3, send.getIntExtra("currentType", 0));
		SendTopicActivity st = open(SendTopicActivity.class, send);
		st.findViewById(R.id.btn_add_pic).performClick();
		// Item 1 of the picture dialog picks from the gallery; the file holds only the PNG
		// signature bytes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File png = File.createTempFile("pic", ".png");
		Files.write(png.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		shadowOf(st).receiveResult(shadowOf(st).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The picture list is expected to hold two children once the picture has been added.
		waitUntil(() -> ((android.view.ViewGroup) st.findViewById(R.id.pic_list)).getChildCount() == 2);
		((EditText) st.findViewById(R.id.topic_title)).setText("宝宝几个月会翻身？");
		((EditText) st.findViewById(R.id.topic_content)).setText("四个月还不会");
		st.findViewById(R.id.rightButton).performClick();
		waitUntil(st::isFinishing);
		Store.Topic t = server.store.topics.values().iterator().next();
		assertEquals(3, t.type);
		// The uploaded picture is appended to the content as an [img] tag with the first server
		// image URL.
		assertEquals("四个月还不会[img]" + server.baseUrl() + "img/1.jpg[/img]", t.content);
		// Returning OK to the forum reloads the board, which now lists the new question.
		shadowOf(fourm).receiveResult(send, Activity.RESULT_OK, null);
		waitUntil(() -> rows(fourm.findViewById(R.id.forum_list)) == 1);
	}

	@Test
	public void repliesAndRepliesToRepliesButNoEmptyOne() throws Exception {
		Store.User ann = login("ann");
		Store.Topic t = topic(ann, 3, 0, "宝宝发烧怎么办", "体温38度");
		FourmDetailActivity first = detail(t);
		// The author replies to their own post first; a second user then opens the same post.
		reply(first, "先物理降温");
		waitUntil(() -> t.replies.size() == 1);
		Store.User bob = login("bob");
		as(bob);
		FourmDetailActivity d = detail(t);
		// Posting with an empty field is refused with a toast.
		d.findViewById(R.id.btn_post).performClick();
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		((GridView) d.findViewById(R.id.chat_eiv_inputview)).performItemClick(null, 14, 14);
		reply(d, "谢谢");
		waitUntil(() -> t.replies.size() == 2 && rows(d.findViewById(R.id.comment_list)) == 2);
		assertEquals(":) 谢谢", t.replies.get(1).content);
		XListView list = d.findViewById(R.id.comment_list);
		// Per the asserts, position 3 is the current user's own reply, which cannot be answered,
		// and position 2 is the other user's reply.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 4, 4);
		list.performItemClick(null, 3, 3);
		assertEquals("抱歉，暂不允许对自己评论哟~", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 2, 2);
		reply(d, "好的");
		waitUntil(() -> t.replies.size() == 3);
		// A reply to a reply is sent with the prefix and the addressee's name in front of the
		// typed text.
		assertEquals("回复 ann:好的", t.replies.get(2).content);
		// Of the three replies only the two from the second user count as unread for the author,
		// so unread is 2.
		assertEquals(2, t.unread);
		list.performItemClick(null, 2, 2);
		((EditText) d.findViewById(R.id.reply_content)).setText("多谢");
		// Replying to the same reply a second time still adds the prefix, even though the field
		// was set rather than appended to.
		d.findViewById(R.id.btn_post).performClick();
		waitUntil(() -> t.replies.size() == 4);
		assertEquals("回复 ann:多谢", t.replies.get(3).content);
	}

	@Test
	public void reportsNeedMoreThanFifteenCharactersAndImagesOpenFullScreen() throws Exception {
		Store.Topic t = topic(login("ann"), 2, 4, "晒娃", "看[img]http://127.0.0.1/a.jpg[/img]");
		// Pressed before any topic has loaded; the test only needs this not to throw.
		Robolectric.buildActivity(FourmDetailActivity.class, new Intent().putExtra("topicId", t.id)).create().get()
				.findViewById(R.id.rightButton).performClick();
		FourmDetailActivity d = detail(t);
		d.findViewById(R.id.btn_report).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText reason = dialog.findViewById(R.id.report_content);
		// A reason must be more than 15 characters, so this short one is refused and the longer
		// one below is accepted.
		reason.setText("太短的理由");
		dialog.findViewById(R.id.btn_report).performClick();
		assertEquals("您的举报理由必须多于15个字", ShadowToast.getTextOfLatestToast());
		reason.setText("这个帖子里全是广告内容，而且与育儿无关");
		dialog.findViewById(R.id.btn_report).performClick();
		waitUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's report entry ends with the reason text.
		assertTrue(server.store.reports.get(0).endsWith("这个帖子里全是广告内容，而且与育儿无关"));
		android.webkit.WebView web = d.findViewById(R.id.webview);
		// The [img] tag is expected to be rendered as an img element in the HTML loaded into the
		// WebView.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<img src=\"http://127.0.0.1/a.jpg\""));
		((FourmDetailActivity.ImageClickInterface) shadowOf(web).getJavascriptInterface("clickListener")).clickImg("http://127.0.0.1/a.jpg");
		// The page's "clickListener" interface opens the full-screen image screen with the URL in
		// "imgurl".
		Intent image = nextStarted(d);
		assertEquals("http://127.0.0.1/a.jpg", image.getStringExtra("imgurl"));
		open(ShowWebImageActivity.class, image);
	}

	@Test
	public void authorSeesTheUnreadMarkUntilReadingAndTheReplierFindsThePost() throws Exception {
		Store.User ann = login("ann");
		Store.Topic t = topic(ann, 2, 4, "一岁宝宝吃什么", "求推荐");
		// A second user replies to the author's post, which leaves one unread reply.
		as(login("bob"));
		reply(detail(t), "米糊");
		waitUntil(() -> t.unread == 1);
		// The participate list shows the post the second user replied to, with the author's name.
		ParticipateActivity mine = open(ParticipateActivity.class, new Intent());
		waitUntil(() -> rows(mine.findViewById(R.id.participate_list)) == 1);
		assertEquals("ann", ((TextView) mine.findViewById(R.id.participate_username)).getText().toString());

		as(ann);
		// hasBaby is set so the home does not prompt to add a baby first.
		MyApplication.hasBaby = true;
		ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = homeController.get();
		ListView menu = home.findViewById(R.id.menu_list);
		home.findViewById(R.id.btn_menu).performClick();
		// Menu item 2 is expected to show the unread mark, and item 0 never shows it.
		waitUntil(() -> menu.getChildCount() > 2 && menu.getChildAt(2).findViewById(R.id.read_icon).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, menu.getChildAt(0).findViewById(R.id.read_icon).getVisibility());
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		Intent list = nextStarted(home);
		assertEquals(TopicActivity.class.getName(), list.getComponent().getClassName());
		TopicActivity topics = open(TopicActivity.class, list);
		waitUntil(() -> rows(topics.findViewById(R.id.topic_list)) == 1);
		assertEquals("1", ((TextView) topics.findViewById(R.id.topic_unread)).getText().toString());
		((ListView) topics.findViewById(R.id.topic_list)).performItemClick(null, 1, 1);
		Intent read = nextStarted(topics);
		// Opening the post from the topic list passes changeReadStatus 1, which clears the
		// server's unread count.
		assertEquals(1, read.getIntExtra("changeReadStatus", 0));
		open(FourmDetailActivity.class, read);
		waitUntil(() -> t.unread == 0);
		// After a resume, the home reloads and the unread mark in the menu is gone.
		homeController.pause().resume();
		home.findViewById(R.id.btn_menu).performClick();
		waitUntil(() -> menu.getChildCount() > 2 && menu.getChildAt(2).findViewById(R.id.read_icon).getVisibility() == View.GONE);
	}
}
