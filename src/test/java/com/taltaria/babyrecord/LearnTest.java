/*
 * Checks the home screen's study tab against the stub server: which articles it shows for a baby's
 * age, stepping between days, the age limits, the due date picker, the offline cache, the ad
 * banner and the detail screen. study logs in ann with one baby, deletes the cached home index and
 * waits for HomeActivity to fetch it and fill the article list. The tests then press views and
 * compare the list's titles, the server's request log and toasts.
 */
package com.taltaria.babyrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.external.xlistview.XListView;
import com.taltaria.babyrecord.activity.FourmActivity;
import com.taltaria.babyrecord.activity.HomeActivity;
import com.taltaria.babyrecord.activity.LearnDetailsActivity;
import com.taltaria.babyrecord.server.Store;
import com.taltaria.babyrecord.table.ARTICLE;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class LearnTest extends AppTest {
	private ActivityController<HomeActivity> home;
	private XListView list;
	private Store.Baby baby;

	/** The home's study section for a baby born days after today, once the home index is cached. */
	private void study(int days) {
		// Deleted first, so the wait below sees the file this home writes, not one left by an
		// earlier test.
		new File(Constant.cacheDir + "RECORD_INDEX").delete();
		baby = baby(login("ann"), "小米", LocalDate.now().plusDays(days).toString());
		// Touch mode is set before the home is built, so its views are created in it.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		waitUntil(() -> new File(Constant.cacheDir + "RECORD_INDEX").exists());
		home.get().findViewById(R.id.tab_study).performClick();
		list = home.get().findViewById(R.id.learn_listview);
		waitUntil(() -> titles().size() > 0);
	}

	/**
	 * Only ARTICLE items count; an adapter item of any other type is skipped, and no adapter gives
	 * an empty list.
	 */
	private List<String> titles() {
		List<String> t = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof ARTICLE) t.add(((ARTICLE) a.getItem(i)).title);
		}
		return t;
	}

	/**
	 * Counts every article request the server has logged, so a difference shows whether a step
	 * went to the network.
	 */
	private long requests() {
		return server.logged.stream().filter(l -> l.startsWith("learn/learn.aspx")).count();
	}

	private String text(int id) {
		return ((TextView) home.get().findViewById(id)).getText().toString();
	}

	/** The home switches to the baby's new birthday, as after picking another baby. */
	private void born(int days, String first) {
		baby.birthDay = LocalDate.now().plusDays(days).toString();
		// The pause and resume make the home read the new birthday, as it does after another baby
		// is picked.
		home.pause().resume();
		waitUntil(() -> titles().contains(first));
	}

	private void pull() {
		// A drag of 350 pixels down from the top of the list, pressed, moved and released at one
		// instant, which must start one more article request.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 150, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500, 0));
	}

	private DatePickerDialog picker() {
		// The picker opens from the unborn layout; waiting until it shows keeps a stale, dismissed
		// dialog from being returned.
		home.get().findViewById(R.id.layout_unbirth).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (DatePickerDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void articlesFollowTheBabysAgeDayByDayWithinTheLimits() {
		study(-30);
		assertEquals(List.of("新生儿：一天睡十几个小时", "月子里怎样休息"), titles());
		assertEquals("1", text(R.id.month_g));
		home.get().findViewById(R.id.btn_next_learn).performClick();
		waitUntil(() -> titles().size() == 3);
		assertEquals(List.of("月子里怎样休息", "宝宝会笑了，也会翻身了", "按需喂养，六个月加辅食"), titles());
		assertEquals("2", text(R.id.day_g));
		long before = requests();
		pull();
		// The pull must add exactly one request.
		waitUntil(() -> requests() == before + 1);
		// Afterwards the list's first child, its header, shows the pull-to-refresh text again.
		waitUntil(() -> ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString().startsWith("下拉刷新"));

		// Born far enough back that stepping to the next day is refused with a toast.
		born(-2556, "上幼儿园啦");
		home.get().findViewById(R.id.btn_next_learn).performClick();
		assertEquals("宝宝年龄已经超过7岁", ShadowToast.getTextOfLatestToast());
		born(279, "孕早期：宝宝刚刚安家");
		assertEquals("279", text(R.id.days_b) + text(R.id.days_s) + text(R.id.days_g));
		// At the earliest day, a step back is refused with a toast and sends no request.
		long atMin = requests();
		home.get().findViewById(R.id.btn_prev_learn).performClick();
		assertEquals("预产期不能超过40周", ShadowToast.getTextOfLatestToast());
		assertEquals(atMin, requests());

		// A cancelled picker must leave everything as it was, so a second one opens normally.
		picker().cancel();
		DatePickerDialog picker = picker();
		LocalDate today = LocalDate.now(), picked = today.plusDays(179);
		// The picker opens on today's month.
		assertEquals(today.getMonthValue(), picker.getDatePicker().getMonth() + 1);
		picker.updateDate(picked.getYear(), picked.getMonthValue() - 1, picked.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> titles().contains("孕中期：宝宝会踢腿了"));
		assertEquals("100", text(R.id.days_b) + text(R.id.days_s) + text(R.id.days_g));

		// The baby area opens the forum on its tab 1.
		home.get().findViewById(R.id.layout_baby).performClick();
		Intent forum = nextStarted(home.get());
		assertEquals(FourmActivity.class.getName(), forum.getComponent().getClassName());
		assertEquals(1, forum.getIntExtra("tab", 0));
	}

	@Test
	public void offlineTheLastArticlesComeFromTheCache() {
		study(-30);
		List<String> online = titles();
		long before = requests();
		ConnectivityManager cm = (ConnectivityManager) home.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null network info makes the rebuilt home see no connection, so any articles it shows
		// must come from the cache.
		shadowOf(cm).setActiveNetworkInfo(null);
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		waitUntil(() -> MyApplication.userinfo != null);
		home.get().findViewById(R.id.tab_study).performClick();
		list = home.get().findViewById(R.id.learn_listview);
		waitUntil(() -> titles().size() > 0);
		assertEquals(online, titles());
		// No new request proves the titles came from the cache.
		assertEquals(before, requests());
	}

	@Test
	public void theBannerShowsTheHomeIndexAdsAndOpensOne() {
		study(-30);
		ViewGroup flipper = home.get().findViewById(R.id.flipper_scrollTitle);
		// Two banner entries; the second opens its detail screen with that ad's id and type 3.
		assertEquals(2, flipper.getChildCount());
		assertEquals("新手爸妈课堂：免费报名", ((TextView) flipper.getChildAt(0)).getText().toString());
		flipper.getChildAt(1).performClick();
		Intent ad = nextStarted(home.get());
		assertEquals(2, ad.getIntExtra("id", 0));
		assertEquals(3, ad.getIntExtra("type", 0));
	}

	@Test
	public void anArticleAndAnAdOpenInTheWebView() {
		study(-30);
		// Position 2 opens an article, sent with type 1.
		list.performItemClick(null, 2, 2);
		Intent article = nextStarted(home.get());
		assertEquals(1, article.getIntExtra("type", 0));
		LearnDetailsActivity d = Robolectric.buildActivity(LearnDetailsActivity.class, article).setup().get();
		waitUntil(() -> ((TextView) d.findViewById(R.id.article_title)).getText().toString().equals("新生儿：一天睡十几个小时"));
		assertEquals("今日宝宝", ((TextView) d.findViewById(R.id.headerTitle)).getText().toString());
		assertTrue(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("每两三个小时吃一次奶"));
		d.findViewById(R.id.rightButton).performClick();
		// 0 is View.VISIBLE: the right header button shows the share layout.
		assertEquals(0, d.findViewById(R.id.layout_share).getVisibility());

		// Built with the same id and type extras the banner sends.
		LearnDetailsActivity ad = Robolectric.buildActivity(LearnDetailsActivity.class,
				new Intent().putExtra("id", 2).putExtra("type", 3)).setup().get();
		waitUntil(() -> ((TextView) ad.findViewById(R.id.article_title)).getText().toString().equals("宝宝游泳馆开业八折"));
		assertEquals("广告详情", ((TextView) ad.findViewById(R.id.headerTitle)).getText().toString());
		assertTrue(shadowOf((WebView) ad.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("开业一个月内"));
	}
}
