/*
 * Robolectric tests for the record screens: the timeline list with its filters, paging, editing,
 * deleting, cover photo and offline copy; the single-record viewer that steps through records; the
 * month calendar; and the home list. Each test logs in "ann", creates a baby, and seeds records
 * into the in-memory server store with add(), which shares the ann and baby fields. rows(),
 * shown() and cell() reach past the list and grid adapters to read what a screen shows. Screens
 * load from the server asynchronously, so assertions on loaded data go through waitUntil.
 */
package com.taltaria.babyrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltaria.babyrecord.activity.CalendarDetailActivity;
import com.taltaria.babyrecord.activity.HomeActivity;
import com.taltaria.babyrecord.activity.ImageBrowserActivity;
import com.taltaria.babyrecord.activity.NoteFirstActivity;
import com.taltaria.babyrecord.activity.NoteGrowActivity;
import com.taltaria.babyrecord.activity.NoteRandomActivity;
import com.taltaria.babyrecord.activity.RecordDetailActivity;
import com.taltaria.babyrecord.activity.RecordDetailsActivity;
import com.taltaria.babyrecord.adapter.CalendarListAdapter;
import com.taltaria.babyrecord.adapter.RecordListAdapter;
import com.taltaria.babyrecord.adapter.ViewPagerAdapter;
import com.taltaria.babyrecord.server.Store;
import com.taltaria.babyrecord.table.RECORD;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RecordTest extends AppTest {
	/**
	 * Set by records() or at the start of a test; add() reads both, so a test must set them before
	 * adding records.
	 */
	private Store.User ann;
	private Store.Baby baby;

	/** ann's baby 豆豆, born 100 days ago, with 10 notes (one sad) 5 days ago and a first time and a growth today. */
	private void records() {
		ann = login("ann");
		baby = baby(ann, "豆豆", LocalDate.now().minusDays(100).toString());
		for (int i = 0; i < 10; i++) add(1, 5, i == 0 ? 2 : 1).content = "笔记" + i;
		add(2, 0, 0).action = "第一次翻身";
		add(3, 0, 0).height = 60;
	}

	/**
	 * Type 1 is a note, 2 a first time and 3 a growth record, as records() uses them; the record
	 * is dated daysAgo days before today at 09:30.
	 */
	private Store.Record add(int type, int daysAgo, int mood) {
		Store.Record r = new Store.Record();
		r.id = server.store.newId();
		r.babyId = baby.id;
		r.userId = ann.id;
		r.recordType = type;
		r.mood = mood;
		r.dateTime = LocalDate.now().minusDays(daysAgo) + " 09:30:00";
		server.store.records.put(r.id, r);
		return r;
	}

	private static List<RECORD> rows(ListView l) {
		// Unwraps the header adapter to reach the record adapter's own row list, so sizes count
		// records only, without header or footer entries.
		return ((RecordListAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter()).list;
	}

	private void tap(ListView l, int row, int id) {
		((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getView(row, null, l).findViewById(id).performClick();
	}

	@Test
	public void timelineShowsFiltersPagesEditsAndDeletes() {
		records();
		RecordDetailsActivity a = Robolectric.buildActivity(RecordDetailsActivity.class).setup().get();
		ListView list = a.findViewById(R.id.mood_listview);
		TextView name = a.findViewById(R.id.baby_name);
		// The first page holds ten of the twelve records, and the baby's name comes from the same
		// load.
		waitUntil(() -> list.getAdapter() != null && rows(list).size() == 10 && name.getText().toString().equals("豆豆"));
		a.onLoadMore(1);
		waitUntil(() -> rows(list).size() == 12);
		// A refresh drops the loaded second page and goes back to one page of ten.
		a.onRefresh(1);
		waitUntil(() -> rows(list).size() == 10);
		a.findViewById(R.id.radio_first).performClick();
		// A first-time row shows its action in the content field.
		waitUntil(() -> rows(list).size() == 1 && rows(list).get(0).content.equals("第一次翻身"));
		a.findViewById(R.id.radio_growth).performClick();
		// A growth row shows its height as text, so 60 becomes "60.0".
		waitUntil(() -> rows(list).size() == 1 && rows(list).get(0).height.equals("60.0"));
		a.findViewById(R.id.radioSad).performClick();
		// Only 笔记0 was stored with mood 2, and it is the single row under the sad filter.
		waitUntil(() -> rows(list).size() == 1 && rows(list).get(0).content.equals("笔记0"));
		a.findViewById(R.id.radio_all).performClick();
		waitUntil(() -> rows(list).size() == 10);

		// Edit mode shows each row's edit and delete buttons, which tap() presses.
		a.findViewById(R.id.btn_edit).performClick();
		// Newest first, row 0 is the growth record, row 1 the first time and row 2 a note, so each
		// opens its own editor with its record id.
		Class<?>[] editors = { NoteGrowActivity.class, NoteFirstActivity.class, NoteRandomActivity.class };
		for (int i = 0; i < 3; i++) {
			tap(list, i, R.id.btn_edit);
			Intent edit = shadowOf(a).getNextStartedActivity();
			assertEquals(editors[i].getName(), edit.getComponent().getClassName());
			assertEquals(rows(list).get(i).record_id, edit.getIntExtra("recordId", 0));
		}
		int gone = rows(list).get(2).record_id;
		tap(list, 2, R.id.btn_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting one of the ten shown rows leaves nine on screen and 11 of the 12 records in the
		// store.
		waitUntil(() -> rows(list).size() == 9);
		assertFalse(server.store.records.containsKey(gone));
		assertEquals(11, server.store.recordsOf(baby.id).size());
	}

	private String started(Activity a) {
		// Returns the short class name, e.g. ".activity.NoteActivity", of the next activity
		// started and not yet taken.
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void timelineCoverLinksQuickPhotoAndOfflineCopy() {
		records();
		RecordDetailsActivity a = Robolectric.buildActivity(RecordDetailsActivity.class).setup().get();
		ListView list = a.findViewById(R.id.mood_listview);
		waitUntil(() -> list.getAdapter() != null && rows(list).size() == 10);
		a.findViewById(R.id.bg_baby).performClick();
		// Item 1 of the cover dialog sends the user to pick an image, which is answered with a
		// content URI and then followed by a crop request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(36, crop.getIntExtra("aspectX", 0));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(360, 170, Bitmap.Config.ARGB_8888)));
		// The cropped bitmap is uploaded and stored as the baby's cover, whose URL comes from this
		// test server.
		waitUntil(() -> "宝宝背景设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(baby.showPic.startsWith(server.baseUrl()));

		a.findViewById(R.id.rightButton).performClick();
		assertEquals(".activity.CalendarDetailActivity", started(a));
		a.findViewById(R.id.setting_btn).performClick();
		assertEquals(".activity.MyBabyActivity", started(a));
		a.findViewById(R.id.btn_note_record).performClick();
		assertEquals(".activity.NoteActivity", started(a));
		// Storage must be mounted before the camera button is pressed; the capture result carries
		// no data, and the second result's 48×48 bitmap is handed to the filter screen through
		// MyApplication.fastPhoto.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.btn_camera_record).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		assertEquals(".activity.ImageFilterFrameActivity", started(a));
		assertEquals(48, MyApplication.fastPhoto.getWidth());

		// With no network, the store cleared and the name changed, the new screen still shows the
		// ten rows and the old name, so they come from a copy kept by the earlier online load; it
		// is asserted without waiting.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		server.store.records.clear();
		baby.name = "改名";
		RecordDetailsActivity off = Robolectric.buildActivity(RecordDetailsActivity.class).setup().get();
		ListView cached = off.findViewById(R.id.mood_listview);
		assertEquals(10, rows(cached).size());
		assertEquals("豆豆", ((TextView) off.findViewById(R.id.baby_name)).getText().toString());
	}

	private void photos(Store.Record r, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			Store.Image img = new Store.Image();
			img.imgId = server.store.newId();
			// Each image gets the same uploaded picture as both thumbnail and full size; flag 0 is
			// Base64.DEFAULT.
			img.thumbUrl = img.bigUrl = server.savePicture(Base64.encodeToString(Files.readAllBytes(new File("src/main/res/drawable/pic_happy.png").toPath()), 0));
			r.images.add(img);
		}
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void oneRecordShowsPhotosStepsDeletesAndEdits() throws Exception {
		ann = login("ann");
		baby = baby(ann, "豆豆", LocalDate.now().minusDays(100).toString());
		add(1, 0, 1).content = "今天";
		Store.Record yesterday = add(1, 1, 2);
		yesterday.content = "昨天";
		photos(yesterday, 2);
		add(1, 2, 3).content = "前天";
		add(2, 0, 0).action = "第一次笑";
		RecordDetailsActivity t = Robolectric.buildActivity(RecordDetailsActivity.class).setup().get();
		ListView list = t.findViewById(R.id.mood_listview);
		waitUntil(() -> list.getAdapter() != null && rows(list).size() == 4);
		// Position 1 and the last position are entries around the records and start nothing; 2 + 2
		// reaches the row 昨天, the record opened below.
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, list.getCount() - 1, 0);
		list.performItemClick(null, 2 + 2, 0);
		Intent open = nextStarted(t);
		// The viewer gets the three notes to step through; the first time is not among them.
		assertEquals(3, MyApplication.list.size());

		RecordDetailActivity a = Robolectric.buildActivity(RecordDetailActivity.class, open).setup().get();
		assertEquals("昨天", text(a, R.id.babyContent));
		ViewPager pager = a.findViewById(R.id.photo_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		((ViewPagerAdapter) pager.getAdapter()).mListViews.get(1).performClick();
		Intent browse = nextStarted(a);
		assertEquals(yesterday.images.get(1).bigUrl, browse.getStringArrayListExtra("images").get(1));
		ImageBrowserActivity b = Robolectric.buildActivity(ImageBrowserActivity.class, browse).setup().get();
		assertEquals(1, ((ViewPager) ((ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0)).getCurrentItem());

		// From 昨天 one step reaches 前天, the last note; the second press stays there, so the ends of
		// the list clamp.
		a.findViewById(R.id.btn_nextview).performClick();
		a.findViewById(R.id.btn_nextview).performClick();
		assertEquals("前天", text(a, R.id.babyContent));
		assertEquals(View.GONE, a.findViewById(R.id.frame_photo).getVisibility());
		// Three steps back go 前天 → 昨天 → 今天, and the third stays on 今天.
		a.findViewById(R.id.btn_preview).performClick();
		a.findViewById(R.id.btn_preview).performClick();
		a.findViewById(R.id.btn_preview).performClick();
		assertEquals("今天", text(a, R.id.babyContent));
		a.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After deleting 今天 the viewer's list shrinks to two, the store keeps three records, and
		// the viewer moves on to 昨天.
		waitUntil(() -> MyApplication.list.size() == 2);
		assertEquals(3, server.store.recordsOf(baby.id).size());
		assertEquals("昨天", text(a, R.id.babyContent));
		a.findViewById(R.id.btn_edit).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(NoteRandomActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(yesterday.id, edit.getIntExtra("recordId", 0));
		// Opening the editor also finishes the viewer.
		assertTrue(a.isFinishing());
	}

	private View cell(CalendarDetailActivity a, int day) {
		// The grid position is the index of the day's label in adapter.days, so leading cells
		// before day 1 are counted; a day not in the month gives -1.
		return a.adapter.getView(Arrays.asList(a.adapter.days).indexOf(day + ""), null, a.findViewById(R.id.gridview));
	}

	private boolean dot(CalendarDetailActivity a, int day, int id) {
		return cell(a, day).findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void pick(CalendarDetailActivity a, int day) {
		((GridView) a.findViewById(R.id.gridview)).performItemClick(cell(a, day), Arrays.asList(a.adapter.days).indexOf(day + ""), 0);
	}

	private static Object shown(ListView l) {
		// Null until the screen has set an adapter, which lets waitUntil poll before the first
		// load.
		return l.getAdapter() == null ? null : ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void calendarMarksDaysStepsMonthsListsADayAndTakesNotes() {
		ann = login("ann");
		baby = baby(ann, "豆豆", LocalDate.now().minusDays(400).toString());
		// The day is today's day % 28 + 1, which exists in every month and never equals today's
		// day: 5 gives 6, 28 gives 1, 31 gives 4.
		LocalDate today = LocalDate.now(), before = today.minusMonths(1).withDayOfMonth(today.getDayOfMonth() % 28 + 1);
		add(1, 0, 1).content = "今天的笔记";
		add(3, 0, 0).height = 70;
		add(2, (int) ChronoUnit.DAYS.between(before, today), 0).action = "第一次坐";
		CalendarDetailActivity a = Robolectric.buildActivity(CalendarDetailActivity.class).setup().get();
		ListView list = a.findViewById(R.id.caladar_listview);
		waitUntil(() -> shown(list) != null && ((CalendarListAdapter) shown(list)).list.size() == 2);
		// Today's cell shows the note and growth dots and the current-day mark, but no first-time
		// dot.
		waitUntil(() -> dot(a, today.getDayOfMonth(), R.id.fast_dot));
		assertTrue(dot(a, today.getDayOfMonth(), R.id.growth_dot) && dot(a, today.getDayOfMonth(), R.id.current_day));
		assertFalse(dot(a, today.getDayOfMonth(), R.id.first_dot));

		// After next and previous the title shows the month before, so next does not move past the
		// current month.
		a.findViewById(R.id.next).performClick();
		a.findViewById(R.id.previous).performClick();
		assertEquals(before.format(DateTimeFormatter.ofPattern("yyyy年MM月 ")), text(a, R.id.title));
		waitUntil(() -> dot(a, before.getDayOfMonth(), R.id.first_dot));
		Object old = shown(list);
		a.findViewById(R.id.btn_note_record).performClick();
		// The note button's request is answered first; after it the note screen is started and the
		// month is reloaded into a new list adapter.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals(".activity.NoteActivity", started(a));
		waitUntil(() -> shown(list) != old);
		assertTrue(dot(a, before.getDayOfMonth(), R.id.first_dot));
		// In the earlier month, the cell with today's day number holds no note.
		assertFalse(dot(a, today.getDayOfMonth(), R.id.fast_dot));

		// Picking a day lists only that day's records, here the one first time.
		pick(a, before.getDayOfMonth());
		waitUntil(() -> ((CalendarListAdapter) shown(list)).list.size() == 1);
		assertEquals("第一次坐", ((CalendarListAdapter) shown(list)).list.get(0).content);
		a.findViewById(R.id.next).performClick();
		waitUntil(() -> dot(a, today.getDayOfMonth(), R.id.fast_dot));
		pick(a, today.getDayOfMonth());
		waitUntil(() -> ((CalendarListAdapter) shown(list)).list.size() == 2);
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, list.getCount() - 1, 0);
		// As on the timeline, positions 1 and last start nothing, and 2 + 1 opens a record.
		list.performItemClick(null, 2 + 1, 0);
		assertEquals(".activity.RecordDetailActivity", started(a));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.btn_camera_record).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		assertEquals(".activity.ImageFilterFrameActivity", started(a));
	}

	@Test
	public void calendarOfflineTakesADayTap() {
		ann = login("ann");
		baby = baby(ann, "豆豆", LocalDate.now().minusDays(400).toString());
		// With the server stopped, loading the month shows one toast and tapping a day shows a
		// second one with the network failure text.
		server.stop();
		CalendarDetailActivity a = Robolectric.buildActivity(CalendarDetailActivity.class).setup().get();
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		pick(a, 1);
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeListsTheLatestRecordsOpensPhotosAndTheTimeline() throws Exception {
		records();
		Store.Record park = add(1, 0, 3);
		park.content = "看鸭子";
		photos(park, 2);
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity h = c.get();
		ListView list = h.findViewById(R.id.record_list);
		// The home list shows the ten newest of the 13 records, with 看鸭子 at row 0 and the first
		// time at row 2.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertEquals("第一次翻身", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.first_record)).getText().toString());
		GridView photos = list.getAdapter().getView(0, null, list).findViewById(R.id.photolist_display);
		assertEquals(2, photos.getAdapter().getCount());
		photos.performItemClick(null, 1, 1);
		assertEquals(park.id, nextStarted(h).getIntExtra("recordId", 0));
		// Eight is the count of notes among the ten shown rows: 看鸭子 and seven older notes, without
		// the growth and first-time rows.
		assertEquals(8, MyApplication.list.size());
		h.findViewById(R.id.btn_timeline).performClick();
		assertEquals(".activity.RecordDetailsActivity", started(h));

		server.store.records.remove(park.id);
		Object old = list.getAdapter();
		// A pause and resume reloads the list; with 看鸭子 gone, the newest record is the growth
		// record, type 3.
		c.pause().resume();
		waitUntil(() -> list.getAdapter() != old);
		assertEquals(3, ((RECORD) list.getAdapter().getItem(0)).recordType);
	}
}
