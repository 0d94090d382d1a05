/*
 * Exercises the baby screens against the stub server: adding the first baby from the home screen's
 * prompt, rejecting an empty name, choosing the current baby from the home menu, editing with a
 * camera photo, editing after a failed load, and deleting. Each test seeds data through
 * AppTest.login and baby, drives views by id, and then checks both the server's Store and the
 * MyApplication statics. It calls waitUntil wherever the app answers on another thread.
 */
package com.taltaria.babyrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.external.activeandroid.query.Select;
import com.taltaria.babyrecord.activity.AddBabyActivity;
import com.taltaria.babyrecord.activity.HintActivity;
import com.taltaria.babyrecord.activity.HomeActivity;
import com.taltaria.babyrecord.activity.MyBabyActivity;
import com.taltaria.babyrecord.server.Store;
import com.taltaria.babyrecord.table.BABY;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BabyTest extends AppTest {

	/**
	 * Sets the text directly, without key events, which is enough for screens that read the field
	 * when saving.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@Test
	public void homeAsksForABabyAndAddsIt() {
		Store.User u = login("ann");
		// The user has no baby, so the home is expected to start HintActivity with the prompt in
		// its "content" extra.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		Intent hint = nextStarted(c.get());
		assertEquals("您还没有添加宝宝，现在去添加吧", hint.getStringExtra("content"));
		Robolectric.buildActivity(HintActivity.class, hint).setup().get().findViewById(R.id.hint_ok).performClick();
		// The add screen is read from the home's started activities, not the hint's, so the hint's
		// OK button is expected to hand control back to the home.
		AddBabyActivity a = Robolectric.buildActivity(AddBabyActivity.class, nextStarted(c.get())).setup().get();
		type(a, R.id.baby_name, "Mia");
		// The month and day are typed without zero padding; the assert below expects the server to
		// receive them padded.
		type(a, R.id.date_str, "2024-3-5");
		a.findViewById(R.id.girl_baby).performClick();
		a.findViewById(R.id.rightButton).performClick();
		waitUntil(a::isFinishing);
		Store.Baby b = server.store.babiesOf(u.id).get(0);
		assertEquals("Mia 2024-03-05 女", b.name + " " + b.birthDay + " " + b.sex);
		assertEquals(b.id, MyApplication.babyId);
		assertTrue(MyApplication.hasBaby);
		// A pause/resume cycle is expected to reload the birth day, which must then match the
		// padded form the server holds.
		c.pause().resume();
		waitUntil(() -> "2024-03-05".equals(MyApplication.birthDay));
	}

	@Test
	public void hintStartedWithoutItsCallbackJustCloses() {
		// With the static callback cleared, the OK button must still finish the hint instead of
		// failing.
		HintActivity.setCallBack(null);
		HintActivity h = Robolectric.buildActivity(HintActivity.class).setup().get();
		h.findViewById(R.id.hint_ok).performClick();
		assertTrue(h.isFinishing());
	}

	@Test
	public void addRefusesAnEmptyName() {
		login("ann");
		AddBabyActivity a = Robolectric.buildActivity(AddBabyActivity.class).setup().get();
		// A single space counts as empty, so the name is trimmed before the check.
		type(a, R.id.baby_name, " ");
		type(a, R.id.date_str, "2024-3-5");
		a.findViewById(R.id.rightButton).performClick();
		assertEquals("宝宝昵称不能为空", ShadowToast.getTextOfLatestToast());
		// A refused save stores nothing on the server and leaves the form open.
		assertTrue(server.store.babies.isEmpty() && !a.isFinishing());
	}

	@Test
	public void homeMakesTheFirstBabyCurrentAndSwitches() {
		Store.User u = login("ann");
		Store.Baby mia = baby(u, "Mia", "2023-05-01"), leo = baby(u, "Leo", "2024-01-02");
		// baby() left the second baby current; clearing the id makes the home pick one itself, and
		// the test expects it to choose the first.
		MyApplication.babyId = 0;
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		waitUntil(() -> MyApplication.babyId == mia.id && "2023-05-01".equals(MyApplication.birthDay));
		// userinfo is cleared so that waiting for it to be set again shows that the resume's
		// reload has finished before the local BABY table is counted.
		MyApplication.userinfo = null;
		c.pause().resume();
		waitUntil(() -> MyApplication.userinfo != null);
		// Both seeded babies are expected in the local table, and menu position 1 opens the baby
		// menu.
		assertEquals(2, new Select().from(BABY.class).count());
		((ListView) home.findViewById(R.id.menu_list)).performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, home.findViewById(R.id.baby_menu).getVisibility());
		((ListView) home.findViewById(R.id.baby_list)).performItemClick(null, 1, 1);
		// Picking position 1 in the baby list makes the second baby current, with its birth day,
		// and then opens MyBabyActivity.
		assertEquals(leo.id, MyApplication.babyId);
		assertEquals("2024-01-02", MyApplication.birthDay);
		assertEquals(MyBabyActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void editKeepsTheSexAndTakesANewPhotoByCamera() {
		Store.Baby mia = baby(login("ann"), "Mia", "2023-05-01");
		MyBabyActivity m = Robolectric.buildActivity(MyBabyActivity.class).setup().get();
		TextView name = m.findViewById(R.id.baby_name);
		// The edit must come after the loaded name has filled the field.
		waitUntil(() -> name.getText().toString().equals("Mia"));
		name.setText("Mia Rose");
		// External storage is mounted so the camera choice, item 0 of the photo dialog, writes its
		// output file under BabyRecord/Camera on that storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		m.findViewById(R.id.baby_header).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent shot = shadowOf(m).getNextStartedActivityForResult().intent;
		Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(out.getPath().startsWith(Environment.getExternalStorageDirectory() + "/BabyRecord/Camera/"));
		// The camera returns no data, so the crop is expected to read the Uri the app chose
		// itself; the crop then returns its bitmap in the "data" extra.
		shadowOf(m).receiveResult(shot, Activity.RESULT_OK, null);
		Intent crop = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(out, crop.getData());
		Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(m).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
		m.findViewById(R.id.rightButton).performClick();
		waitUntil(m::isFinishing);
		assertEquals("Mia Rose 女", mia.name + " " + mia.sex);
		// Only the name was edited, yet the sex is still sent unchanged, and the cropped photo is
		// uploaded so that the baby's pic is a server image URL.
		assertTrue(mia.pic.startsWith(server.baseUrl() + "img/"));
	}

	@Test
	public void editWithTheBabyNotLoadedSendsNothing() {
		Store.Baby mia = baby(login("ann"), "Mia", "2023-05-01");
		// With the server down, the load fails and shows the network-error toast.
		server.stop();
		MyBabyActivity m = Robolectric.buildActivity(MyBabyActivity.class).setup().get();
		waitUntil(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) m.findViewById(R.id.baby_name)).setText("Mia Rose");
		// Saving without a loaded baby must send nothing and keep the screen open, so the server
		// copy keeps its old name.
		m.findViewById(R.id.rightButton).performClick();
		assertTrue(!m.isFinishing());
		assertEquals("Mia", mia.name);
	}

	@Test
	public void deleteRemovesTheBaby() {
		baby(login("ann"), "Mia", "2023-05-01");
		MyBabyActivity m = Robolectric.buildActivity(MyBabyActivity.class).setup().get();
		m.findViewById(R.id.delete_baby).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(m::isFinishing);
		assertTrue(server.store.babies.isEmpty());
		// Confirming the dialog removes the baby on the server and resets the current baby id to
		// 0.
		assertEquals(0, MyApplication.babyId);
	}
}
