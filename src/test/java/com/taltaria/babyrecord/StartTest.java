/*
 * Robolectric tests of start-up: WelcomeActivity logs in, either anonymously with a single key on
 * a first install or as the account saved in preferences, and leads on to GuideActivity and then
 * HomeActivity. Each test reads the intent an activity started (nextStarted), the saved
 * preferences (prefs) and the users in the test server's store. Login finishes asynchronously, so
 * the tests wait on its effects before asserting.
 */
package com.taltaria.babyrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.taltaria.babyrecord.activity.GuideActivity;
import com.taltaria.babyrecord.activity.HomeActivity;
import com.taltaria.babyrecord.activity.WelcomeActivity;
import com.taltaria.babyrecord.server.Store;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTest {

	@Test
	public void firstStartLogsInAnonymouslyThenGuideThenHome() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// On a first start the welcome screen's next activity is the guide, and by then exactly
		// one user exists on the server.
		Intent guide = nextStarted(welcome);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(1, server.store.users.size());
		Store.User anonymous = server.store.users.values().iterator().next();
		// The anonymous login is saved as type "singlekey" together with that server user's key.
		assertEquals("singlekey", prefs().getString("type", ""));
		assertEquals(anonymous.singleKey, prefs().getString("singleKey", ""));

		GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		((ViewPager) guideActivity.findViewById(R.id.guide_pager)).setCurrentItem(2);
		guideActivity.findViewById(R.id.btn_start).performClick();
		Intent home = nextStarted(guideActivity);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		Robolectric.buildActivity(HomeActivity.class, home).setup();
		// userinfo is filled asynchronously after the home screen starts, so the test waits for
		// it.
		waitUntil(() -> MyApplication.userinfo != null);
		assertEquals(anonymous.id, MyApplication.userinfo.userId);
	}

	@Test
	public void splashLeftAwhileStillReachesTheGuide() {
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The splash is paused and stopped, then ten seconds of main-looper time pass while it is
		// hidden; once it comes back it must still start the guide.
		c.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		c.restart().resume();
		assertEquals(GuideActivity.class.getName(), nextStarted(c.get()).getComponent().getClassName());
	}

	@Test
	public void laterStartLogsInAsTheSavedUserAndGivesTheDailyPoint() {
		Store.User ann = server.store.newUser();
		ann.userName = "ann";
		ann.password = "secret";
		// Preferences as a saved account login leaves them: type "user", name and password, and no
		// single key.
		prefs().edit().putString("type", "user").putString("username", "ann").putString("password", "secret")
				.putString("singleKey", "").commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Login is asynchronous, and ann reaching 5 points is the test's mark that the daily point
		// was given.
		waitUntil(() -> ann.point == 5);
		assertEquals(ann.id, prefs().getInt("userId", 0));
		assertTrue(MyApplication.isLogin);
	}

	@Test
	public void anonymousInstallKeepsItsAccountOnTheNextStart() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Waits until the first start has saved the anonymous login.
		waitUntil(() -> "singlekey".equals(prefs().getString("type", "")));
		int first = prefs().getInt("userId", 0);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// On the second start the saved type reads "user", yet the id stays that of the first
		// start.
		waitUntil(() -> "user".equals(prefs().getString("type", "")));
		assertEquals(first, prefs().getInt("userId", 0));
		// No second account is made on the server.
		assertEquals(1, server.store.users.size());
		// The reused anonymous account still doesn't count as logged in.
		assertTrue(!MyApplication.isLogin);
	}
}
