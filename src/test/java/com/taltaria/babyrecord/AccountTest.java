/*
 * Runs the account screens under Robolectric against the server from AppTest: login, silent
 * re-login on the next start, registration, QQ and Weibo sign-in, password recovery by mail and by
 * SMS, password change, profile editing, the person page and the points page. Accounts are put
 * straight into server.store, the activities are driven by typing and clicks, and codes the server
 * sends are read back from server.logged. Replies arrive asynchronously, so their results are
 * awaited with waitUntil, while checks made before any request, such as empty-field toasts, are
 * asserted at once.
 */
package com.taltaria.babyrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taltaria.babyrecord.activity.ChangePwdActivity;
import com.taltaria.babyrecord.activity.EditProfileActivity;
import com.taltaria.babyrecord.activity.FindPwdActivity;
import com.taltaria.babyrecord.activity.FindPwdPhoneActivity;
import com.taltaria.babyrecord.activity.HomeActivity;
import com.taltaria.babyrecord.activity.LoginActivity;
import com.taltaria.babyrecord.activity.MyBabyActivity;
import com.taltaria.babyrecord.activity.MyPointActivity;
import com.taltaria.babyrecord.activity.PersonActivity;
import com.taltaria.babyrecord.activity.ProfileActivity;
import com.taltaria.babyrecord.activity.RegisterActivity;
import com.taltaria.babyrecord.activity.ResetPwdActivity;
import com.taltaria.babyrecord.activity.WelcomeActivity;
import com.taltaria.babyrecord.server.Store;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/**
	 * Sets the text directly on the view with that id, which must be a TextView; no key events are
	 * sent.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Used for toasts shown after a server reply; a toast shown at once is read with assertEquals
	 * instead.
	 */
	private void toast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Adds a user directly to server.store, with the password secret that callers of logIn then
	 * type.
	 */
	private Store.User account(String name, String email, String mobile) {
		Store.User u = server.store.newUser();
		u.userName = name;
		u.password = "secret";
		u.email = email;
		u.mobile = mobile;
		return u;
	}

	/**
	 * Types, taps login and waits for the page to finish; lostPasswordByMailAndByPhone uses this
	 * wait as its proof that a password works.
	 */
	private LoginActivity logIn(Intent i, String name, String password) {
		LoginActivity l = open(LoginActivity.class, i);
		type(l, R.id.userName, name);
		type(l, R.id.password, password);
		l.findViewById(R.id.btn_login).performClick();
		waitUntil(l::isFinishing);
		return l;
	}

	/** A new start of the app logs in silently; true when it counts as logged in. */
	private boolean nextStartLogsIn() {
		// Clearing isLogin and checkKey first means only this start can set them again, so the
		// wait cannot return on an old value.
		MyApplication.isLogin = false;
		prefs().edit().remove("checkKey").commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		waitUntil(() -> prefs().contains("checkKey"));
		return MyApplication.isLogin;
	}

	/** Picks a photo from the gallery and crops it, as the avatar dialog leads. */
	private static void avatar(Activity a, int id) {
		// Order matters: the pick request exists only after item 1 of the avatar dialog is chosen,
		// and the crop request only after the pick result arrives.
		a.findViewById(id).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	private String fromLog(String regex) {
		// Searches from the newest entry so the latest mail or SMS wins, and returns group 1.
		for (int i = server.logged.size() - 1; i >= 0; i--) {
			Matcher m = Pattern.compile(regex).matcher(server.logged.get(i));
			if (m.find()) {
				return m.group(1);
			}
		}
		throw new AssertionError("not in the server log: " + regex);
	}

	@Test
	public void homeOpensLoginWhichRefusesAnEmptyNameThenLogsInForTheNextStartToo() {
		Store.User ann = account("ann", "", "");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ListView) home.findViewById(R.id.menu_list)).performItemClick(null, 0, 0);
		// With nobody logged in, menu item 0 starts LoginActivity for a result.
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity l = open(LoginActivity.class, login);
		type(l, R.id.password, "secret");
		l.findViewById(R.id.btn_login).performClick();
		// The empty-name check runs before any request, so the toast is already there.
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		l = logIn(login, "ann", "secret");
		assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
		assertEquals(ann.id, prefs().getInt("userId", 0));
		// A new start signs the same account in again.
		assertTrue(nextStartLogsIn());
		assertEquals(ann.id, prefs().getInt("userId", 0));
		((ListView) home.findViewById(R.id.menu_list)).performItemClick(null, 0, 0);
		// Once logged in, the same menu item opens the person page instead.
		assertEquals(PersonActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void registerRefusesABadEmailThenMakesTheInstallsAccountTheUser() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The first start signs the install in with a singlekey account, which is the store's only
		// user.
		waitUntil(() -> "singlekey".equals(prefs().getString("type", "")));
		Store.User anonymous = server.store.users.values().iterator().next();
		RegisterActivity r = open(RegisterActivity.class, null);
		type(r, R.id.userName, "ann");
		type(r, R.id.password, "secret");
		type(r, R.id.contact_email, "ann@mail");
		r.findViewById(R.id.rightButton).performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		type(r, R.id.contact_email, "ann@example.com");
		avatar(r, R.id.user_header);
		r.findViewById(R.id.rightButton).performClick();
		waitUntil(r::isFinishing);
		// Registration fills in that account instead of adding a new user.
		assertEquals("ann secret ann@example.com", anonymous.userName + " " + anonymous.password + " " + anonymous.email);
		// The cropped avatar is uploaded under img/ of the server.
		assertTrue(anonymous.pic.startsWith(server.baseUrl() + "img/"));
		assertEquals(1, server.store.users.size());
		assertTrue(MyApplication.isLogin);
		assertTrue("a registered user is logged in on the next start", nextStartLogsIn());
	}

	@Test
	public void qqFirstSignInCompletesTheProfileAndWeiboSignsInAgainAtOnce() {
		LoginActivity l = open(LoginActivity.class, null);
		l.findViewById(R.id.login_qq).performClick();
		// The first QQ sign-in asks for a profile and passes the nickname in the intent.
		Intent edit = nextStarted(l);
		assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
		EditProfileActivity e = open(EditProfileActivity.class, edit);
		type(e, R.id.user_count, "qq@example.com");
		e.findViewById(R.id.btn_submit).performClick();
		waitUntil(e::isFinishing);
		Store.User qq = server.store.find(x -> x.sns.startsWith("1:"));
		// The new user takes the nickname as its name and the typed address as its email.
		assertEquals(edit.getStringExtra("nickname") + " qq@example.com", qq.userName + " " + qq.email);
		assertEquals("qq", prefs().getString("type", ""));
		assertTrue(nextStartLogsIn());
		assertEquals(qq.id, prefs().getInt("userId", 0));

		l = open(LoginActivity.class, null);
		l.findViewById(R.id.login_sina).performClick();
		assertEquals(EditProfileActivity.class.getName(), nextStarted(l).getComponent().getClassName());
		// The first Weibo sign-in has already created its user before any profile is submitted.
		Store.User weibo = server.store.find(x -> x.sns.startsWith("2:"));
		LoginActivity again = open(LoginActivity.class, null);
		again.findViewById(R.id.login_sina).performClick();
		// A second Weibo sign-in skips the profile and finishes with RESULT_OK.
		waitUntil(again::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertEquals(weibo.id, prefs().getInt("userId", 0));
		assertEquals("sina", prefs().getString("type", ""));
	}

	@Test
	public void lostPasswordByMailAndByPhone() {
		Store.User ann = account("ann", "ann@example.com", "13800000001");
		FindPwdActivity f = open(FindPwdActivity.class, new Intent().putExtra("name", "ann"));
		type(f, R.id.input_content, "bob@example.com");
		f.findViewById(R.id.rightButton).performClick();
		// An email that does not match ann is refused once the server replies.
		toast("用户名与邮箱不匹配");
		type(f, R.id.input_content, "ann@example.com");
		f.findViewById(R.id.rightButton).performClick();
		// The success dialog appears after the reply, and its close button ends the page.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_close) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
		assertTrue(f.isFinishing());
		// The mail carries an eight-character hex password, which must log ann in.
		logIn(null, "ann", fromLog("mail to ann@example.com: .* ([0-9a-f]{8}) "));

		f = open(FindPwdActivity.class, new Intent().putExtra("name", "ann"));
		type(f, R.id.input_content, "13800000001");
		f.findViewById(R.id.rightButton).performClick();
		FindPwdPhoneActivity p = open(FindPwdPhoneActivity.class, nextStarted(f));
		// The six-digit SMS code leads on to the reset page.
		type(p, R.id.code, fromLog("sms to 13800000001: \\D*(\\d{6})"));
		p.findViewById(R.id.btn_submit).performClick();
		ResetPwdActivity r = open(ResetPwdActivity.class, nextStarted(p));
		type(r, R.id.pwd, "newpass");
		type(r, R.id.pwd_again, "newpass");
		r.findViewById(R.id.rightButton).performClick();
		waitUntil(r::isFinishing);
		logIn(null, "ann", "newpass");
	}

	@Test
	public void changePasswordRefusesTwoDifferentNewOnes() {
		// pw-ann is the password login gives ann, as the accepted change below shows.
		Store.User ann = login("ann");
		ChangePwdActivity c = open(ChangePwdActivity.class, null);
		type(c, R.id.oldPwd, "pw-ann");
		type(c, R.id.newPwd, "abc123");
		type(c, R.id.newPwdAgain, "abc124");
		c.findViewById(R.id.rightButton).performClick();
		// Two different new passwords are refused before any request is sent.
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(c, R.id.newPwdAgain, "abc123");
		c.findViewById(R.id.rightButton).performClick();
		waitUntil(c::isFinishing);
		assertEquals("abc123", ann.password);
		// Both the server and the saved prefs now hold the new password.
		assertEquals("abc123", prefs().getString("password", ""));
	}

	@Test
	public void profileAsksThePasswordWhenThePhoneChanges() {
		Store.User ann = login("ann");
		// Although it is set after login, the email still shows, because the page loads the
		// profile when it opens.
		ann.email = "ann@example.com";
		ProfileActivity p = open(ProfileActivity.class, null);
		TextView email = p.findViewById(R.id.user_email);
		waitUntil(() -> email.getText().toString().equals("ann@example.com"));
		assertFalse(email.isEnabled());
		type(p, R.id.user_phone, "13900000002");
		type(p, R.id.user_addr, "上海");
		p.findViewById(R.id.rightButton).performClick();
		// A changed phone makes the page ask for the password before saving.
		Dialog check = ShadowDialog.getLatestDialog();
		((TextView) check.findViewById(R.id.password)).setText("wrong");
		check.findViewById(R.id.btn_submit).performClick();
		assertEquals("输入密码错误", ShadowToast.getTextOfLatestToast());
		((TextView) check.findViewById(R.id.password)).setText("pw-ann");
		check.findViewById(R.id.btn_submit).performClick();
		waitUntil(p::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		// The phone and address reach the server only after the right password is given.
		assertEquals("13900000002 上海", ann.mobile + " " + ann.address);
	}

	@Test
	public void profileNotLoadedSendsNothing() {
		login("ann");
		// With the server stopped, the profile load fails and shows the network toast.
		server.stop();
		ProfileActivity p = open(ProfileActivity.class, null);
		toast("网络连接失败，请稍后再试");
		type(p, R.id.user_name, "ann");
		p.findViewById(R.id.rightButton).performClick();
		// With nothing loaded, submit leaves the page open.
		assertFalse(p.isFinishing());
	}

	@Test
	public void personShowsTheUserChangesTheAvatarOpensABabyAndLogsOut() {
		Store.User ann = login("ann");
		Store.Baby mia = baby(ann, "Mia", "2023-05-01");
		prefs().edit().putString("point", "12").commit();
		// Set to 1 so the end of the test can see logout reset it.
		MyApplication.LoginType = 1;
		PersonActivity a = open(PersonActivity.class, null);
		ViewGroup heads = a.findViewById(R.id.baby_heads);
		waitUntil(() -> heads.getChildCount() == 1);
		assertEquals("ann 12", ((TextView) a.findViewById(R.id.user_name)).getText() + " " + ((TextView) a.findViewById(R.id.point_num)).getText());
		avatar(a, R.id.user_header);
		waitUntil(() -> ann.pic.startsWith(server.baseUrl()));
		// Zeroed so the next check proves the tap chose Mia.
		MyApplication.babyId = 0;
		heads.getChildAt(0).performClick();
		assertEquals(MyBabyActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals(mia.id, MyApplication.babyId);
		a.findViewById(R.id.btn_logout).performClick();
		// Logout falls back to a singlekey account: the page ends, the saved password is removed
		// and userId no longer points at ann.
		waitUntil(() -> "singlekey".equals(prefs().getString("type", "")));
		assertTrue(a.isFinishing() && !MyApplication.isLogin);
		assertFalse(prefs().contains("password"));
		assertTrue(prefs().getInt("userId", 0) != ann.id);
		assertEquals("the next sign-in is no QQ one", 0, MyApplication.LoginType);
	}

	@Test
	public void pointsPageShowsThePointsAndTheRules() {
		login("ann");
		prefs().edit().putString("point", "5").commit();
		MyPointActivity m = open(MyPointActivity.class, null);
		TextView rule = m.findViewById(R.id.point_rule);
		// The rule text arrives later and is awaited, while the points come from prefs.
		waitUntil(() -> rule.getText().length() > 0);
		assertEquals("5", ((TextView) m.findViewById(R.id.point_num)).getText().toString());
		assertTrue(rule.getText().toString().contains("每天第一次登录"));
	}
}
