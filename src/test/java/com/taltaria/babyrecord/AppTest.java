/*
 * Base class for the Robolectric tests: before each test it starts a fresh StubServer and writes
 * its base URL into the "settings" preferences. It also clears the MyApplication statics, which
 * live for the whole process, so no login or baby from an earlier test carries over. After each
 * test it stops the server. Subclasses call login and then baby to seed the server's Store, the
 * "userInfo" preferences and the statics together, so screens open as a logged-in user with a
 * current baby. waitUntil steps the main looper while the app's worker threads run in real time,
 * and nextStarted builds on it.
 */
package com.taltaria.babyrecord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.taltaria.babyrecord.server.Store;
import com.taltaria.babyrecord.server.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the backend replacement for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * A new instance for every test; subclasses read and write its store directly, both to seed
	 * data and to check what the app sent.
	 */
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// commit is synchronous, so the URL is on disk before any activity of the test reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("server_url", server.baseUrl()).commit();
		// Every static the helpers below set is reset here, so state from one test's login or baby
		// never reaches the next.
		MyApplication.isLogin = false;
		MyApplication.hasBaby = false;
		MyApplication.userinfo = null;
		MyApplication.babyId = 0;
		MyApplication.birthDay = null;
		MyApplication.LoginType = 0;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A user of the server, logged in with name and password as LoginActivity leaves it. */
	protected Store.User login(String name) {
		// No login request is sent: the user exists only in the store, and the preferences get the
		// fields listed in the javadoc directly.
		Store.User u = server.store.newUser();
		u.userName = name;
		// The password is derived from the name, so each user has a different password.
		u.password = "pw-" + name;
		u.checkKey = Store.key();
		prefs().edit().putInt("userId", u.id).putString("checkKey", u.checkKey).putString("username", name)
				.putString("password", u.password).putString("type", "user").putString("singleKey", "").commit();
		MyApplication.isLogin = true;
		return u;
	}

	/** A baby of the user at the server, made the app's current baby. */
	protected Store.Baby baby(Store.User u, String name, String birthDay) {
		Store.Baby b = new Store.Baby();
		b.id = server.store.newId();
		b.userId = u.id;
		b.name = name;
		b.birthDay = birthDay;
		// The sex is fixed for every seeded baby; tests that check it expect this value to come
		// back unchanged.
		b.sex = "女";
		server.store.babies.put(b.id, b);
		// Each call makes the new baby current, so after two calls the second one is current.
		MyApplication.babyId = b.id;
		MyApplication.birthDay = birthDay;
		MyApplication.hasBaby = true;
		return b;
	}

	protected SharedPreferences prefs() {
		// These are the "userInfo" preferences, separate from the "settings" file that holds the
		// server URL.
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/** Runs the main looper (app time moves on) until the condition holds, for at most 10 s of real time. */
	protected void waitUntil(BooleanSupplier condition) {
		// The deadline uses wall-clock time, while idleFor moves the looper's own clock 100 ms per
		// round so that delayed posts also fire.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				// The short sleep gives the app's background threads real time to finish network
				// calls between rounds.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected Intent nextStarted(Activity activity) {
		// A one-slot array serves as a holder because the lambda can only capture effectively
		// final locals, and getNextStartedActivity removes the intent it returns, so the intent
		// must be kept the moment it is seen.
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
