/*
 * Tests the note screen, which writes one record for a baby, on its three pages: the free note
 * with voice text, mood, place and photos, the first-time page with tags for the baby's age, and
 * the growth page with height and weight. open logs in ann with a baby of a given age, builds
 * NoteActivity and switches page; stored waits for the screen to finish and returns the only
 * record the stub server kept. A gallery result is handed over by stopping and restarting the
 * screen, delivering the result, then resuming. Bimp's photo lists are static and outlive a
 * screen, so tests that count photos clear them first.
 */
package com.taltaria.babyrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltaria.babyrecord.activity.HomeActivity;
import com.taltaria.babyrecord.activity.NoteActivity;
import com.taltaria.babyrecord.photo.Bimp;
import com.taltaria.babyrecord.photo.PhotoActivity;
import com.taltaria.babyrecord.server.Store;
import com.taltaria.babyrecord.utils.Util;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NoteTest extends AppTest {
	private Store.User ann;
	private Store.Baby baby;
	private ActivityController<NoteActivity> note;

	/**
	 * Gives the same address for every point, so the place text is known whatever location is
	 * simulated.
	 */
	@Implements(Geocoder.class)
	public static class GuangzhouGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("广州市");
			a.setSubLocality("天河区");
			a.setThoroughfare("体育西路");
			return List.of(a);
		}
	}

	/**
	 * ageDays counts back from today, so a negative value is a baby not yet born; page 0 keeps the
	 * first page, 1 opens noteFirst and any other positive value noteGrowth.
	 */
	private NoteActivity open(long ageDays, int page) {
		ann = login("ann");
		baby = baby(ann, "豆豆", LocalDate.now().minusDays(ageDays).toString());
		note = Robolectric.buildActivity(NoteActivity.class).setup();
		NoteActivity a = note.get();
		if (page > 0) {
			a.findViewById(page == 1 ? R.id.noteFirst : R.id.noteGrowth).performClick();
		}
		return a;
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Requires the screen to finish with RESULT_OK, ann to reach 2 points and exactly one record
	 * for the baby.
	 */
	private Store.Record stored() {
		waitUntil(() -> note.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(note.get()).getResultCode());
		assertEquals(2, ann.point);
		List<Store.Record> list = server.store.recordsOf(baby.id);
		assertEquals(1, list.size());
		return list.get(0);
	}

	@Test
	@Config(shadows = GuangzhouGeocoder.class)
	public void noteFromTheHomeWithVoicePlaceMoodAndPhotos() {
		ann = login("ann");
		baby = baby(ann, "豆豆", LocalDate.now().minusDays(100).toString());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView records = home.findViewById(R.id.record_list);
		waitUntil(() -> records.getAdapter() != null);
		// The first row of the home's record list is the way into a new note; its started intent
		// builds the note.
		records.getAdapter().getView(0, null, records).performClick();
		note = Robolectric.buildActivity(NoteActivity.class, nextStarted(home)).setup();
		NoteActivity a = note.get();
		type(a, R.id.random_content, "今天去公园");
		click(a, R.id.btn_voice);
		AlertDialog voice = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) voice.findViewById(android.R.id.input)).setText("，看到了鸭子");
		// The voice dialog's text is added after what was typed, giving the content checked below.
		voice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Opening the mood row and tapping its third icon stores mood 3.
		click(a, R.id.face_display);
		((ViewGroup) a.findViewById(R.id.face_icon)).getChildAt(2).performClick();

		// Granted before the location button is pressed, so the screen can start listening at
		// once.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		click(a, R.id.location);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.32);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		TextView place = a.findViewById(R.id.location);
		// The text appears once the fix is geocoded, as the locality, sub-locality and street
		// joined with nothing between.
		waitUntil(() -> place.getText().toString().equals("广州市天河区体育西路"));

		((GridView) a.findViewById(R.id.photoGridview)).performItemClick(null, 0, 0);
		// The second choice of the photo dialog opens the gallery with ACTION_GET_CONTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		ClipData two = ClipData.newRawUri("", Uri.fromFile(new File("src/main/res/drawable/pic_happy.png").getAbsoluteFile()));
		two.addItem(new ClipData.Item(Uri.fromFile(new File("src/main/res/drawable/pic_sad.png").getAbsoluteFile())));
		Intent picked = new Intent();
		picked.setClipData(two);
		note.pause().stop().restart(); // the gallery covered the note; its result comes after onRestart, before onResume
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
		note.resume();
		// Both picked files are loaded as bitmaps.
		waitUntil(() -> Bimp.bmp.size() == 2);
		((GridView) a.findViewById(R.id.photoGridview)).performItemClick(null, 1, 1);
		Intent preview = nextStarted(a);
		// The preview opens on the tapped photo's index.
		assertEquals(1, preview.getIntExtra("ID", -1));
		click(Robolectric.buildActivity(PhotoActivity.class, preview).setup().get(), R.id.photo_delete);
		// After the delete in the preview, the note comes back with one photo left.
		note.pause().stop().restart().resume();
		assertEquals(1, Bimp.drr.size());

		click(a, R.id.rightButton);
		Store.Record r = stored();
		assertEquals(1, r.recordType);
		assertEquals("今天去公园，看到了鸭子", r.content);
		assertEquals(3, r.mood);
		assertEquals("广州市天河区体育西路", r.location);
		assertEquals(1, r.images.size());
		assertTrue(r.images.get(0).bigUrl.startsWith(server.baseUrl()));
		// A sent note leaves no photo paths behind for the next one.
		assertTrue(Bimp.drr.isEmpty());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void notePhotoThatCannotBeReadIsLeftOut() {
		// The photo lists are static, so they are emptied before this screen counts them.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		NoteActivity a = open(100, 0);
		// pom.xml is not an image, so of the two files only the second is loaded and sent.
		photos(a, "pom.xml", "src/main/res/drawable/pic_sad.png");
		waitUntil(() -> Bimp.bmp.size() == 1);
		assertEquals(1, Bimp.drr.size());
		click(a, R.id.rightButton);
		assertEquals(1, stored().images.size());
	}

	/** Picks the files in the note's gallery, as the phone answers it. */
	private void photos(NoteActivity a, String... files) {
		((GridView) a.findViewById(R.id.photoGridview)).performItemClick(null, 0, 0);
		// The second choice of the photo dialog is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The first file makes the clip, the rest are added after it, in order.
		ClipData clip = ClipData.newRawUri("", Uri.fromFile(new File(files[0]).getAbsoluteFile()));
		for (int i = 1; i < files.length; i++) {
			clip.addItem(new ClipData.Item(Uri.fromFile(new File(files[i]).getAbsoluteFile())));
		}
		Intent picked = new Intent();
		picked.setClipData(clip);
		// Same lifecycle order as a real return from the gallery: restart, result, resume.
		note.pause().stop().restart();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
		note.resume();
	}

	@Test
	public void noteLeftWithTheBackKeyLeavesItsPhotosBehind() {
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		NoteActivity a = open(100, 0);
		photos(a, "src/main/res/drawable/pic_sad.png");
		waitUntil(() -> Bimp.bmp.size() == 1);
		// Back finishes the screen without sending.
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// A new note screen still shows the photo, since Bimp's lists outlive the old screen.
		a = Robolectric.buildActivity(NoteActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, ((GridView) a.findViewById(R.id.photoGridview)).getAdapter().getCount());
	}

	@Test
	public void noteDatedThroughItsPickerButNotAfterToday() {
		NoteActivity a = open(100, 0);
		LocalDate earlier = LocalDate.now().minusDays(20);
		// Tomorrow is refused with a toast; a day 20 days back is taken and shown as yyyy-MM-dd.
		pick(a, LocalDate.now().plusDays(1));
		assertEquals("时间只能为当天之前时间！", ShadowToast.getTextOfLatestToast());
		pick(a, earlier);
		assertEquals(earlier.toString(), ((TextView) a.findViewById(R.id.date_str)).getText().toString());
		type(a, R.id.random_content, "第一次吃米糊");
		click(a, R.id.rightButton);
		// The first ten characters of the stored time are its yyyy-MM-dd date.
		assertEquals(earlier.toString(), stored().dateTime.substring(0, 10));
	}

	private void pick(NoteActivity a, LocalDate day) {
		click(a, R.id.date_str);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Idles so whatever the click posted runs before the caller checks the toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void noteStopsAt140Characters() {
		EditText text = open(100, 0).findViewById(R.id.random_content);
		text.setText("好".repeat(140));
		text.setSelection(140);
		// Appending a 141st character is refused with a toast, and the text stays at 140.
		text.getText().append("啊");
		assertEquals("不能超出140字数", ShadowToast.getTextOfLatestToast());
		assertEquals("好".repeat(140), text.getText().toString());
	}

	@Test
	public void offlineNoteIsKeptAsADraftAmongTheRecords() {
		NoteActivity a = open(100, 0);
		// With no network the note is kept as a draft instead of being sent.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(a, R.id.random_content, "在家睡觉");
		click(a, R.id.rightButton);
		assertEquals("没网络，已经保存草稿，稍后自动发送", ShadowToast.getTextOfLatestToast());
		ArrayList<com.taltaria.babyrecord.table.RECORD> drafts = Util.appendDraftList(new ArrayList<>());
		assertEquals(1, drafts.size());
		assertEquals("在家睡觉", drafts.get(0).content);
		// Reading the drafts again into the list that already holds the draft still gives one.
		assertEquals(1, Util.appendDraftList(drafts).size());
		assertTrue(server.store.records.isEmpty());
	}

	@Test
	public void firstTimeWithATagOfTheBabysAge() {
		NoteActivity a = open(100, 1);
		ViewGroup tags = a.findViewById(R.id.fv);
		// The tags arrive from the server, so the test waits for them before reading them.
		waitUntil(() -> tags.getChildCount() > 0);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < tags.getChildCount(); i++) {
			shown.add(((TextView) tags.getChildAt(i)).getText().toString());
		}
		assertEquals(List.of("第一次翻身", "第一次拍照", "第一次买新衣服"), shown);
		// The second tag is chosen; its text and tag id 15 are stored with the record.
		tags.getChildAt(1).performClick();
		click(a, R.id.rightButton);
		Store.Record r = stored();
		assertEquals(2, r.recordType);
		assertEquals("第一次拍照", r.action);
		assertEquals(15, r.tagId);
	}

	@Test
	public void firstTimeCannotStepBeforeTheBirthday() {
		// A baby born today starts at day 1, and stepping back is refused with a toast.
		NoteActivity a = open(0, 1);
		click(a, R.id.btn_prev);
		assertEquals("时间只能为当天以后时间！", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((TextView) a.findViewById(R.id.day_g)).getText().toString());
	}

	@Test
	public void growthHeightAndWeight() {
		NoteActivity a = open(100, 2);
		// The first value is typed on the page's opening tab and stored as the height; the weight
		// follows after switching tabs.
		type(a, R.id.textWeight, "62.5");
		// Each value only counts once its box is ticked.
		click(a, R.id.selectItem);
		click(a, R.id.radio_weight);
		type(a, R.id.textWeight, "6.8");
		click(a, R.id.selectItem);
		View dial = a.findViewById(R.id.select_weight);
		for (int i = 0; i < 3; i++) {
			dial.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		}
		click(a, R.id.rightButton);
		Store.Record r = stored();
		assertEquals(3, r.recordType);
		assertEquals(62.5f, r.height, 0);
		assertEquals(6.8f, r.weight, 0);
		// A value never entered is stored as 0.
		assertEquals(0f, r.BPD, 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void growthWeightDialDrawsAWeightAlikeAndTurnsAroundItsCentre() {
		NoteActivity a = open(100, 2);
		View dial = a.findViewById(R.id.select_weight);
		click(a, R.id.radio_weight);
		// The same weight always draws the same dial and another weight a different one.
		Bitmap first = dialAt(a, dial, "5.5");
		assertFalse(dialAt(a, dial, "3").sameAs(first));
		assertTrue(dialAt(a, dial, "5.5").sameAs(first));

		int[] at = new int[2];
		dial.getLocationOnScreen(at);
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		// The dial turns around a point at the middle of the screen's bottom edge, given here in
		// the dial's own coordinates: half the screen width and the full screen height, less the
		// dial's offset on screen.
		float cx = dm.widthPixels / 2 - at[0], cy = dm.heightPixels - at[1];
		// Two drags from 15 degrees right of straight up to 15 degrees left move the weight from
		// the last set 5.5 to 7.5, within 0.05.
		for (int i = 0; i < 2; i++) {
			touch(dial, MotionEvent.ACTION_DOWN, cx, cy, -75);
			touch(dial, MotionEvent.ACTION_MOVE, cx, cy, -105);
			touch(dial, MotionEvent.ACTION_UP, cx, cy, -105);
			dial.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		}
		assertEquals(7.5f, Float.parseFloat(((TextView) a.findViewById(R.id.textWeight)).getText().toString()), 0.05f);
	}

	/** The dial as drawn once the weight is typed and its tab picked again. */
	private Bitmap dialAt(NoteActivity a, View dial, String weight) {
		type(a, R.id.textWeight, weight);
		click(a, R.id.radio_height);
		click(a, R.id.radio_weight);
		Bitmap bm = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		dial.draw(new Canvas(bm));
		return bm;
	}

	/** A touch 100 pixels from the dial's centre, at the given angle (-90 is straight up). */
	private void touch(View dial, int action, float cx, float cy, double degrees) {
		double t = Math.toRadians(degrees);
		// At -90 degrees the touch lands at (cx, cy - 100), straight above the centre.
		dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cx + 100 * (float) Math.cos(t), cy + 100 * (float) Math.sin(t), 0));
	}

	@Test
	public void growthRefusesAnEmptySubmitAndAValueOutOfRange() {
		// An unborn baby, 100 days before its due date.
		NoteActivity a = open(-100, 2);
		click(a, R.id.rightButton);
		assertEquals("至少勾选一项才能提交", ShadowToast.getTextOfLatestToast());
		type(a, R.id.textWeight, "40");
		// 40 is out of range, so ticking is refused with a range toast and the box stays
		// unchecked.
		click(a, R.id.selectItem);
		assertEquals("头围限制为5.0cm-35.0cm,请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(((android.widget.CheckBox) a.findViewById(R.id.selectItem)).isChecked());
		// Still nothing is ticked, so the submit is refused again and no record reaches the
		// server.
		click(a, R.id.rightButton);
		assertEquals("至少勾选一项才能提交", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.records.isEmpty());
	}
}
