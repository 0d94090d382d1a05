/*
 * Covers editing existing records of three kinds (note, type 1; first time, type 2; growth, type
 * 3) and the quick-photo flow that creates a new note. record seeds a user, a baby of a chosen age
 * and one record of a chosen type dated some days back. open starts the matching screen with the
 * record's id and type as extras and keeps the controller in screen, so a test can drive lifecycle
 * steps. Bimp's static lists hold the note screen's photos across activities, so note clears them
 * and tests wait on Bimp.bmp's size to know the photos have loaded.
 */
package com.taltaria.babyrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.taltaria.babyrecord.activity.ImageFilterFrameActivity;
import com.taltaria.babyrecord.activity.NoteFirstActivity;
import com.taltaria.babyrecord.activity.NoteGrowActivity;
import com.taltaria.babyrecord.activity.NoteRandomActivity;
import com.taltaria.babyrecord.photo.Bimp;
import com.taltaria.babyrecord.photo.PhotoActivity;
import com.taltaria.babyrecord.server.Store;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class EditTest extends AppTest {
	/**
	 * The baby made by the last call of record, or set directly by the quick-photo test.
	 */
	private Store.Baby baby;
	/**
	 * The controller of the screen opened last, kept for lifecycle calls such as pause, stop and
	 * restart.
	 */
	private ActivityController<? extends Activity> screen;

	/** A record of the given type, dated daysAgo, of a baby born ageDays ago. */
	private Store.Record record(int type, long ageDays, long daysAgo) {
		// Each call logs in again, which makes a new user and a new current baby; a test that
		// calls record twice edits the second record as a second user.
		Store.User ann = login("ann");
		baby = baby(ann, "豆豆", LocalDate.now().minusDays(ageDays).toString());
		Store.Record r = new Store.Record();
		r.id = server.store.newId();
		r.babyId = baby.id;
		r.userId = ann.id;
		r.recordType = type;
		// For example, ageDays 100 and daysAgo 10 give a baby born 100 days ago and a record dated
		// 10 days ago at 09:30:00; a negative ageDays puts the birth in the future.
		r.dateTime = LocalDate.now().minusDays(daysAgo) + " 09:30:00";
		server.store.records.put(r.id, r);
		return r;
	}

	private Store.Record note() throws Exception {
		Store.Record r = record(1, 100, 10);
		r.content = "在公园";
		r.mood = 2;
		r.location = "海珠区";
		for (String pic : new String[] { "pic_happy", "pic_sad" }) {
			Store.Image i = new Store.Image();
			i.imgId = server.store.newId();
			// Two drawables from the app's resources are Base64-encoded (flags 0, the default) and
			// saved through the server, and the returned URL serves as both thumbnail and full
			// size.
			i.thumbUrl = i.bigUrl = server.savePicture(Base64.encodeToString(Files.readAllBytes(new File("src/main/res/drawable/" + pic + ".png").toPath()), 0));
			r.images.add(i);
		}
		// The Bimp lists are static and survive between tests, so they are emptied before a note
		// screen fills them again.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		Bimp.imgId.clear();
		return r;
	}

	private <T extends Activity> T open(Class<T> c, Store.Record r) {
		// setup runs create, start and resume, so loading of the record begins at once.
		screen = Robolectric.buildActivity(c, new Intent().putExtra("recordId", r.id).putExtra("recordType", r.recordType)).setup();
		return c.cast(screen.get());
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Saving counts as done only once the screen finishes.
	 */
	private void saved(Activity a) {
		click(a, R.id.rightButton);
		waitUntil(a::isFinishing);
	}

	/**
	 * A plain colour fill makes it possible to tell, in a pixel check, which picture ended up in
	 * the upload.
	 */
	private static Bitmap photo(int color) {
		Bitmap bm = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		return bm;
	}

	/**
	 * The place text expected below comes from the Geocoder that NoteTest.GuangzhouGeocoder
	 * shadows.
	 */
	@Test
	@Config(shadows = NoteTest.GuangzhouGeocoder.class)
	public void noteWithNewTextVoiceMoodDatePlaceAndPhotos() throws Exception {
		Store.Record r = note();
		// The second photo's id is kept because, after the first photo is deleted, this one must
		// stay first in the saved record.
		int sad = r.images.get(1).imgId;
		NoteRandomActivity a = open(NoteRandomActivity.class, r);
		waitUntil(() -> Bimp.bmp.size() == 2);
		assertEquals("在公园", ((TextView) a.findViewById(R.id.random_content)).getText().toString());
		// Text given in the voice dialog is expected to be appended to the existing content, not
		// to replace it.
		click(a, R.id.btn_voice);
		AlertDialog voice = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) voice.findViewById(android.R.id.input)).setText("看鸭子");
		voice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The fifth face icon (child index 4) is expected to save mood 5, i.e. index plus one.
		click(a, R.id.face_display);
		((ViewGroup) a.findViewById(R.id.face_icon)).getChildAt(4).performClick();
		click(a, R.id.date_str);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate day = LocalDate.now().minusDays(20);
		// DatePickerDialog months are zero-based, so the month value is reduced by one.
		date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();

		// The location permission is granted first, and a simulated GPS fix is then what the place
		// lookup waits on.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		click(a, R.id.location);
		click(a, R.id.location);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		TextView place = a.findViewById(R.id.location);
		waitUntil(() -> place.getText().toString().equals("天河区体育西路"));

		GridView grid = a.findViewById(R.id.photoGridview);
		// Grid position 0 is the first photo; deleting it in PhotoActivity and restarting the note
		// screen makes the grid show the one remaining photo.
		grid.performItemClick(null, 0, 0);
		click(Robolectric.buildActivity(PhotoActivity.class, nextStarted(a)).setup().get(), R.id.photo_delete);
		screen.pause().stop().restart().resume();
		// With one photo left, position 1 is the add cell, and item 1 of its dialog asks the
		// gallery for a picture.
		grid.performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		screen.pause().stop().restart(); // the gallery's result comes after onRestart, before onResume
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/pic_move.png").getAbsoluteFile())));
		screen.resume();
		// Back to two photos: the kept original and the one from the gallery.
		waitUntil(() -> Bimp.bmp.size() == 2);

		saved(a);
		assertEquals("在公园看鸭子", r.content);
		assertEquals(5, r.mood);
		assertEquals(day + "", r.dateTime.substring(0, 10));
		assertEquals("天河区体育西路", r.location);
		assertEquals(2, r.images.size());
		// The kept photo stays first with its old id; the gallery picture is uploaded and stored
		// with a server URL.
		assertEquals(sad, r.images.get(0).imgId);
		assertTrue(r.images.get(1).bigUrl.startsWith(server.baseUrl()));
	}

	@Test
	public void noteEditOfTheTextAloneKeepsMoodPlaceAndPhotos() throws Exception {
		Store.Record r = note();
		// A copy is taken before the edit, so the saved list can be compared with the original
		// images in order.
		List<Store.Image> photos = List.copyOf(r.images);
		NoteRandomActivity a = open(NoteRandomActivity.class, r);
		waitUntil(() -> Bimp.bmp.size() == 2);
		type(a, R.id.random_content, "在公园看花");
		saved(a);
		assertEquals("在公园看花", r.content);
		assertEquals(2, r.mood);
		assertEquals("海珠区", r.location);
		// Editing only the text must resend mood, place and both photos unchanged.
		assertEquals(photos, r.images);
	}

	@Test
	public void noteLeftWithTheBackKeyLeavesNoPhotosToTheNextEdit() throws Exception {
		Store.Record left = note();
		NoteRandomActivity a = open(NoteRandomActivity.class, left);
		waitUntil(() -> Bimp.bmp.size() == 2);
		// The note is left with the back key without saving.
		a.onBackPressed();
		Store.Record r = record(1, 100, 5);
		Store.Image photo = new Store.Image();
		photo.imgId = server.store.newId();
		// The new record has one photo that reuses the first note's picture URL.
		photo.thumbUrl = photo.bigUrl = left.images.get(0).bigUrl;
		r.images.add(photo);
		a = open(NoteRandomActivity.class, r);
		// Only one loaded photo means leaving by the back key emptied Bimp; otherwise the earlier
		// note's photos would also be saved with this record.
		waitUntil(() -> Bimp.bmp.size() == 1);
		saved(a);
		assertEquals(List.of(photo), r.images);
	}

	@Test
	public void firstTimeShowsItsTagAndTakesATypedActionADayEarlier() {
		Store.Record r = record(2, 100, 10);
		// A tag id together with a matching action; the screen is expected to show three tag views
		// once it has loaded.
		r.tagId = 15;
		r.action = "第一次拍照";
		NoteFirstActivity a = open(NoteFirstActivity.class, r);
		ViewGroup tags = a.findViewById(R.id.fv);
		waitUntil(() -> tags.getChildCount() == 3);
		assertEquals(0xFFF0F0F0, ((TextView) tags.getChildAt(1)).getCurrentTextColor());
		// btn_prev moves the date one day back: a record dated 10 days ago is saved as 11 days
		// ago.
		click(a, R.id.btn_prev);
		type(a, R.id.my_action, "第一次叫爸爸");
		click(a, R.id.action_finish);
		saved(a);
		assertEquals("第一次叫爸爸", r.action);
		// A typed action replaces the chosen tag, so tag id 0 is sent.
		assertEquals(0, r.tagId);
		assertEquals(LocalDate.now().minusDays(11) + "", r.dateTime.substring(0, 10));
	}

	@Test
	public void growthBeforeBirthRefusesNothingTickedThenSavesTheTickedMeasures() {
		// ageDays -100 puts the birth 100 days in the future, so the screen shows the prenatal
		// measures, with the first value 20.0 on display.
		Store.Record r = record(3, -100, 0);
		r.headcirc = 20;
		r.BPD = 5;
		r.FL = 3;
		NoteGrowActivity a = open(NoteGrowActivity.class, r);
		TextView value = a.findViewById(R.id.textWeight);
		waitUntil(() -> value.getText().toString().equals("20.0"));
		// With no measure ticked, the save is refused with a toast.
		click(a, R.id.rightButton);
		assertEquals("至少勾选一项才能提交", ShadowToast.getTextOfLatestToast());
		// The first selectItem ticks the value shown; radio_neck switches to the next measure,
		// where 6.5 is entered and ticked in turn.
		click(a, R.id.selectItem);
		click(a, R.id.radio_neck);
		value.setText("6.5");
		click(a, R.id.selectItem);
		click(a, R.id.btn_growth_prev);
		saved(a);
		assertEquals(20f, r.headcirc, 0);
		assertEquals(6.5f, r.BPD, 0);
		// The unticked measure is sent as 0, and btn_growth_prev moved the date from today to
		// yesterday.
		assertEquals(0f, r.FL, 0);
		assertEquals(LocalDate.now().minusDays(1) + "", r.dateTime.substring(0, 10));
	}

	/**
	 * NATIVE graphics gives bitmaps real pixels, so the colours of the uploaded JPEG can be
	 * checked.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void quickPhotoRetakenFramedAndCaptionedIsStoredAsANote() {
		baby = baby(login("ann"), "豆豆", LocalDate.now().minusDays(100).toString());
		// The quick photo is handed over in a static field before the screen starts.
		MyApplication.fastPhoto = photo(Color.BLUE);
		ImageFilterFrameActivity a = Robolectric.buildActivity(ImageFilterFrameActivity.class).setup().get();
		// The display area is expected to be laid out square.
		ViewGroup.LayoutParams square = a.findViewById(R.id.imagefilter_frame_display).getLayoutParams();
		assertEquals(square.width, square.height);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Retaking runs camera then crop, as on the baby screen; the crop returns a green picture
		// that replaces the blue one.
		click(a, R.id.btn_repet);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo(Color.GREEN)));
		// Frame 1 is applied and a caption is typed before saving.
		click(a, R.id.imagefilter_frame_frame1);
		type(a, R.id.photo_content, "刚睡醒");
		click(a, R.id.imagefilter_frame_determine);
		waitUntil(a::isFinishing);
		Store.Record r = server.store.recordsOf(baby.id).get(0);
		assertEquals(1, r.recordType);
		assertEquals("刚睡醒", r.content);
		assertEquals(1, r.images.size());
		// The last picture the server received is decoded to check its pixels.
		byte[] jpg = server.store.pics.get(server.store.pics.size() - 1);
		Bitmap up = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
		// The corner pixel is expected to be mostly red once frame 1 is applied.
		assertTrue(Color.red(up.getPixel(2, 2)) > 200 && Color.green(up.getPixel(2, 2)) < 100);
		// The centre pixel shows the green retake, not the original blue photo.
		assertTrue(Color.green(up.getPixel(50, 50)) > 200 && Color.blue(up.getPixel(50, 50)) < 100);
	}
}
