package com.taltaria.babyrecord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.taltaria.babyrecord.activity.WelcomeActivity;
import com.taltaria.babyrecord.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, headless under Robolectric (not matched by surefire's includes):
 *   mvn -q test -Dtest=LaunchApp [-Dsteps="wait:5000;click:btn_start;item:menu_list=0;type:userName=ann;back"]
 * Starts the backend replacement, launches WelcomeActivity, follows the screens that open, and after each
 * step prints the screen's widgets and toasts and saves target/app/screen-N.png.
 * Steps: wait:ms, click:id (a flipper: its showing child), type:id=text (text log:REGEX: the regex's group 1 in the server's latest log line that has it),
 * item:listId=position, back, device:N (another phone on the same server). An id is looked up in a showing dialog first
 * (android ids too, e.g. click:button1 for a dialog's positive button).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private int shot;
	private final Map<String, Map<String, ?>> devices = new HashMap<>();
	private String device = "1";

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("server_url", server.baseUrl()).commit();
		stack.add(Robolectric.buildActivity(WelcomeActivity.class).setup());
		show("launch");
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
			String arg = step.substring(step.indexOf(':') + 1);
			if (verb.equals("type")) {
				String[] kv = arg.split("=", 2);
				((TextView) find(kv[0])).setText(kv[1].startsWith("log:") ? fromLog(server, kv[1].substring(4)) : kv[1]);
			} else if (verb.equals("click")) {
				View v = find(arg);
				// a flipper (the learn page's ad banner): its showing child
				(v instanceof ViewAnimator ? ((ViewAnimator) v).getCurrentView() : v).performClick();
			} else if (verb.equals("item")) {
				String[] kv = arg.split("=", 2);
				AdapterView<?> list = (AdapterView<?>) find(kv[0]);
				int pos = Integer.parseInt(kv[1]);
				View row = list.getChildAt(pos - list.getFirstVisiblePosition());
				if (row != null && row.hasOnClickListeners()) {
					row.performClick();
				} else {
					list.performItemClick(row, pos, pos);
				}
			} else if (verb.equals("back")) {
				top().onBackPressed();
			} else if (verb.equals("device")) {
				device(arg);
			} else if (!verb.equals("wait")) {
				throw new IllegalArgumentException("unknown step " + step);
			}
			idle(verb.equals("wait") ? Long.parseLong(arg) : 1000);
			show(step);
		}
		server.stop();
	}

	/** Switches to another phone on the same server: keeps this one's "userInfo" preferences, restores arg's, starts afresh. */
	private void device(String arg) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		devices.put(device, new HashMap<>(prefs.getAll()));
		SharedPreferences.Editor e = prefs.edit().clear();
		for (Map.Entry<String, ?> kv : devices.getOrDefault(device = arg, new HashMap<>()).entrySet()) {
			if (kv.getValue() instanceof Integer) e.putInt(kv.getKey(), (Integer) kv.getValue());
			else if (kv.getValue() instanceof Boolean) e.putBoolean(kv.getKey(), (Boolean) kv.getValue());
			else e.putString(kv.getKey(), String.valueOf(kv.getValue()));
		}
		e.commit();
		while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
		MyApplication.isLogin = MyApplication.hasBaby = false;
		MyApplication.userinfo = null;
		MyApplication.birthDay = null;
		MyApplication.same_year = MyApplication.same_city = "";
		stack.add(Robolectric.buildActivity(WelcomeActivity.class).setup());
	}

	/** The first group of the regex in the server's latest log line that has it (an SMS code, a mailed password). */
	private static String fromLog(StubServer server, String regex) {
		for (int i = server.logged.size() - 1; i >= 0; i--) {
			Matcher m = Pattern.compile(regex).matcher(server.logged.get(i));
			if (m.find()) {
				return m.group(1);
			}
		}
		throw new IllegalArgumentException("nothing in the server log matches " + regex);
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper for about ms of app time, letting network replies arrive. */
	private void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private void follow() throws Exception {
		for (boolean moved = true; moved;) {
			moved = false;
			Activity a = top();
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				if (a.isFinishing()) {
					stack.remove(stack.size() - 1).pause().stop().destroy();
				}
				stack.add(Robolectric.buildActivity(cls, next).setup());
				idle(1000);
				moved = true;
			} else if (a.isFinishing() && stack.size() > 1) {
				stack.remove(stack.size() - 1).pause().stop().destroy();
				Activity back = top();
				shadowOf(back).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				stack.get(stack.size() - 1).resume();
				idle(1000);
				moved = true;
			}
		}
	}

	private void show(String label) throws Exception {
		idle(1000);
		follow();
		Activity activity = top();
		View root = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/app");
		dir.mkdirs();
		File png = new File(dir, "screen-" + (shot++) + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + label + " -> " + activity.getClass().getSimpleName() + "  " + png.getPath());
		dump(activity, root, "  ");
		if (dialog() != null) {
			System.out.println("  dialog:");
			dump(activity, dialog().getWindow().getDecorView(), "    ");
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("  toast: " + toast);
			ShadowToast.reset();
		}
	}

	private View find(String idName) {
		Activity a = top();
		if (idName.contains("#")) { // ID#N: the N-th shown view with that id (0 first), e.g. a list row's button
			List<View> all = new ArrayList<>();
			collect(a.getWindow().getDecorView(), a.getResources().getIdentifier(idName.split("#")[0], "id", a.getPackageName()), all);
			return all.get(Integer.parseInt(idName.split("#")[1]));
		}
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		if (id == 0) {
			id = a.getResources().getIdentifier(idName, "id", "android");
		}
		View v = id == 0 || dialog() == null ? null : dialog().findViewById(id);
		if (v == null && id != 0) {
			v = a.findViewById(id);
		}
		if (v == null) {
			throw new IllegalArgumentException("no view with id " + idName + " on " + a.getClass().getSimpleName());
		}
		return v;
	}

	private static void collect(View v, int id, List<View> into) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id) {
			into.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, into);
			}
		}
	}

	/** The dialog showing, whose views steps reach first (button1 is an alert's positive button). */
	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static void dump(Activity a, View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = v.getId() > 0 && ((v.getId() >>> 24) == 0x7f || (v.getId() >>> 24) == 1) ? " #" + a.getResources().getResourceEntryName(v.getId()) : "";
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String hint = t.getHint() == null ? "" : " hint=\"" + t.getHint() + "\"";
			String checked = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "";
			System.out.println(indent + v.getClass().getSimpleName() + id + checked + " \"" + t.getText() + "\"" + hint);
		} else if (!id.isEmpty() && (v instanceof ImageView || v instanceof AdapterView)) {
			System.out.println(indent + v.getClass().getSimpleName() + id);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(a, g.getChildAt(i), indent);
			}
		}
	}
}
