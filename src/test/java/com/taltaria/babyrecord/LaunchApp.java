/*
 * Runs the app headlessly under Robolectric from a semicolon-separated script in the steps
 * property, and after each step saves a screenshot and prints the screen. run starts the stub
 * server, points the app's settings at it and launches the welcome screen. Each step acts on the
 * last controller in stack, then idles the main looper. show then calls follow, which pushes newly
 * started activities, pops finished ones with their result, and parks gallery or camera requests
 * in pending until a photo: or back step answers them. find looks an id up in a showing popup,
 * then a dialog, then the activity, and dump prints only visible views.
 */
package com.taltaria.babyrecord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.taltaria.babyrecord.activity.WelcomeActivity;
import com.taltaria.babyrecord.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start, headless under Robolectric (not matched by surefire's includes):
 *   mvn -q test -Dtest=LaunchApp [-Dsteps="wait:5000;click:btn_start;item:menu_list=0;type:userName=ann;back"]
 * Starts the backend replacement, launches WelcomeActivity, follows the screens that open, and after each
 * step prints the screen's widgets and toasts and saves target/app/screen-N.png.
 * Steps: wait:ms, click:id (a flipper: its showing child), type:id=text (text log:REGEX: the regex's group 1 in the server's latest log line that has it),
 * item:listId=position, back, device:N (another phone on the same server). An id is looked up in a showing popup or dialog
 * first (android ids too, e.g. click:button1 for a dialog's positive button).
 * The phone's part: photo:PATH[,PATH...] (the gallery or camera answers the app's latest image request; a crop that the app
 * then asks for is answered at once), place:LAT,LNG=CITY,DISTRICT,STREET (a GPS fix there and its address), net:off|on,
 * date:Y-M-D (sets the showing date picker and presses its positive button), back (out of an open gallery or camera); click:ID/N taps the N-th shown view inside ID
 * that has its own click listener. The manifest's permissions are granted at launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LaunchApp.PhoneGeocoder.class)
public class LaunchApp {
	/**
	 * Action of a crop request, which follow answers at once through crop instead of parking it in
	 * pending.
	 */
	private static final String CROP = "com.android.camera.action.CROP";
	/**
	 * Controllers in the order the app started them; the last is the screen that steps act on and
	 * that receives results. Only run, follow and device push or pop it.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Number of the next screenshot, so the launch screen is screen-0 and each later step takes
	 * the next number.
	 */
	private int shot;
	/**
	 * userInfo preferences of each phone, keyed by its name; filled when device: leaves that
	 * phone.
	 */
	private final Map<String, Map<String, ?>> devices = new HashMap<>();
	/**
	 * Name of the phone in use; the launch phone is "1", so device:1 returns to it.
	 */
	private String device = "1";
	/** The image request that the phone's gallery or camera holds open, answered by photo:. */
	private Intent pending;

	/** The phone's geocoder: the address that place: gave for a point. */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		/**
		 * Keyed by latitude and longitude in Double.toString form joined by a comma, the same form
		 * place: writes, so only the exact simulated point is found.
		 */
		static final Map<String, Address> places = new HashMap<>();

		/**
		 * Ignores max: the list holds the one address place: stored for this exact point, or is
		 * empty for any other point.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = places.get(lat + "," + lng);
			return a == null ? new ArrayList<>() : List.of(a);
		}
	}

	/**
	 * With no steps property the split gives one empty step, which is skipped, so only the launch
	 * screen is shown.
	 */
	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// Written before the first activity is built, so the app talks to the stub server from its
		// start.
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("server_url", server.baseUrl()).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage, where its camera saves
		// Grants every permission the manifest requests, so no permission prompt interrupts the
		// script.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that net:on can restore the real network info after net:off set it to null.
		NetworkInfo online = net.getActiveNetworkInfo();
		stack.add(Robolectric.buildActivity(WelcomeActivity.class).setup());
		show("launch");
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			// With no colon, indexOf gives -1, so arg becomes the whole step: "back" gives both
			// verb and arg "back".
			String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
			String arg = step.substring(step.indexOf(':') + 1);
			if (verb.equals("type")) {
				// The limit of 2 keeps any further '=' inside the typed text; a value starting
				// with log: is replaced by fromLog's match.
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
				// pos is an adapter position and children are only the rows on screen, e.g.
				// position 12 with 10 first visible is child 2; a row scrolled out gives null.
				View row = list.getChildAt(pos - list.getFirstVisiblePosition());
				// A row with its own click listener takes the tap itself; otherwise the list's
				// item click is fired, with the position also passed as the row id.
				if (row != null && row.hasOnClickListeners()) {
					row.performClick();
				} else {
					list.performItemClick(row, pos, pos);
				}
			} else if (verb.equals("back") && pending != null) { // back out of the phone's gallery or camera
				reply(pending, Activity.RESULT_CANCELED, null);
				pending = null;
			} else if (verb.equals("back")) {
				// A finish this causes is picked up by follow inside show.
				top().onBackPressed();
			} else if (verb.equals("device")) {
				device(arg);
			} else if (verb.equals("photo")) {
				photo(arg.split(","));
			} else if (verb.equals("place")) {
				place(arg);
			} else if (verb.equals("net")) {
				// setActiveNetworkInfo(null) makes the app see no active network.
				shadowOf(net).setActiveNetworkInfo(arg.equals("on") ? online : null);
			} else if (verb.equals("date")) {
				String[] ymd = arg.split("-");
				// Needs a showing date picker: dialog() then gives null, and updateDate throws.
				DatePickerDialog picker = (DatePickerDialog) dialog();
				// DatePicker months count from 0, so date:2020-3-5 sets month 2.
				picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
				picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			} else if (!verb.equals("wait")) {
				throw new IllegalArgumentException("unknown step " + step);
			}
			// wait:ms idles that long; every other step idles one second so the requests it
			// started can answer, and show idles one more second itself.
			idle(verb.equals("wait") ? Long.parseLong(arg) : 1000);
			show(step);
		}
		// Reached only when every step succeeded.
		server.stop();
	}

	/** Switches to another phone on the same server: keeps this one's "userInfo" preferences, restores arg's, starts afresh. */
	private void device(String arg) {
		// Only the userInfo file is swapped; the settings file, and with it the server URL, is
		// shared by all phones.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Copied, since clearing the editor below empties what getAll's map reflects once
		// committed.
		devices.put(device, new HashMap<>(prefs.getAll()));
		SharedPreferences.Editor e = prefs.edit().clear();
		// device takes its new value inside the lookup, after the old phone was saved; an unknown
		// name gets an empty map, so that phone starts with no user.
		for (Map.Entry<String, ?> kv : devices.getOrDefault(device = arg, new HashMap<>()).entrySet()) {
			// Only Integer and Boolean keep their type; anything else, such as a long or float,
			// comes back as its string.
			if (kv.getValue() instanceof Integer) e.putInt(kv.getKey(), (Integer) kv.getValue());
			else if (kv.getValue() instanceof Boolean) e.putBoolean(kv.getKey(), (Boolean) kv.getValue());
			else e.putString(kv.getKey(), String.valueOf(kv.getValue()));
		}
		e.commit();
		while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
		// These static fields outlive the activities, so they are reset here or the new phone
		// would start with the old one's login and baby.
		MyApplication.isLogin = MyApplication.hasBaby = false;
		MyApplication.userinfo = null;
		MyApplication.birthDay = null;
		MyApplication.same_year = MyApplication.same_city = "";
		stack.add(Robolectric.buildActivity(WelcomeActivity.class).setup());
	}

	/** The phone's gallery or camera answers the open image request with these files. */
	private void photo(String[] paths) throws Exception {
		// Only a request that follow parked in pending can be answered.
		if (pending == null) {
			throw new IllegalArgumentException("the app has asked for no picture");
		}
		Intent asked = pending, data = null;
		// Cleared before replying, so a new request the app makes later is parked afresh by
		// follow.
		pending = null;
		File first = new File(paths[0]).getAbsoluteFile();
		// The camera writes into the file named by the request's EXTRA_OUTPUT and returns no data;
		// only the first path is used.
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
			Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.copy(first.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else {
			// The gallery returns the first file as the data uri; when several are allowed, all
			// paths also go into ClipData, the first one first.
			data = new Intent().setData(Uri.fromFile(first));
			if (asked.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
				ClipData clip = ClipData.newRawUri("", Uri.fromFile(first));
				for (String p : Arrays.asList(paths).subList(1, paths.length)) {
					clip.addItem(new ClipData.Item(Uri.fromFile(new File(p).getAbsoluteFile())));
				}
				data.setClipData(clip);
			}
		}
		reply(asked, Activity.RESULT_OK, data);
	}

	/** The phone's crop app: the picture cut around its centre to aspectX:aspectY, at outputX x outputY. */
	private static Intent crop(Intent asked) throws Exception {
		Bitmap src;
		// Read through the content resolver, so any uri the app passed, file or content, works.
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(asked.getData())) {
			src = BitmapFactory.decodeStream(in);
		}
		int ax = asked.getIntExtra("aspectX", 1), ay = asked.getIntExtra("aspectY", 1);
		// w is the widest cut of ratio ax:ay that fits, with integer division: a 400x300 picture
		// at 1:1 gives w = min(400, 300) = 300 and h = 300.
		int w = Math.min(src.getWidth(), src.getHeight() * ax / ay), h = w * ay / ax;
		// The cut is centred: for that 400x300 picture it starts at x (400-300)/2 = 50, y 0, and
		// is then scaled to outputX by outputY, or kept at w by h without them.
		Bitmap cut = Bitmap.createScaledBitmap(Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h),
				asked.getIntExtra("outputX", w), asked.getIntExtra("outputY", h), true);
		// A crop that names an output file gets the cut as a JPEG there.
		Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (out != null) {
			try (FileOutputStream o = new FileOutputStream(out.getPath())) {
				cut.compress(Bitmap.CompressFormat.JPEG, 90, o);
			}
		}
		Intent data = new Intent();
		// The bitmap goes back in the result's "data" extra only when return-data was asked for.
		if (asked.getBooleanExtra("return-data", false)) {
			data.putExtra("data", cut);
		}
		return data;
	}

	/** Back from the phone's app: the screen that asked restarts, gets the result, and resumes. */
	private void reply(Intent asked, int resultCode, Intent data) throws Exception {
		// The top screen was paused and stopped when the phone's app covered it; restart, result,
		// then resume is the order in which Android delivers a result.
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		c.restart();
		shadowOf(c.get()).receiveResult(asked, resultCode, data);
		c.resume();
		idle(1000);
	}

	/** A GPS fix at LAT,LNG, for which the phone's geocoder gives CITY, DISTRICT, STREET. */
	private static void place(String arg) {
		// arg looks like LAT,LNG=CITY,DISTRICT,STREET; a missing '=' or comma fails on an array
		// index.
		String[] kv = arg.split("=", 2), at = kv[0].split(","), parts = kv[1].split(",");
		Address a = new Address(Locale.CHINA);
		a.setLocality(parts[0]);
		a.setSubLocality(parts[1]);
		a.setThoroughfare(parts[2]);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(Double.parseDouble(at[0]));
		fix.setLongitude(Double.parseDouble(at[1]));
		fix.setTime(System.currentTimeMillis());
		// Keyed from the fix's own doubles, in the same form the geocoder's lookup builds, so the
		// two always match for this point.
		PhoneGeocoder.places.put(fix.getLatitude() + "," + fix.getLongitude(), a);
		// The simulated fix reaches the app's location listeners, which may then geocode it
		// through PhoneGeocoder.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** The first group of the regex in the server's latest log line that has it (an SMS code, a mailed password). */
	private static String fromLog(StubServer server, String regex) {
		// Searches newest first, so of several codes sent the last one is typed.
		for (int i = server.logged.size() - 1; i >= 0; i--) {
			Matcher m = Pattern.compile(regex).matcher(server.logged.get(i));
			if (m.find()) {
				// The regex needs a group 1, or group(1) throws.
				return m.group(1);
			}
		}
		throw new IllegalArgumentException("nothing in the server log matches " + regex);
	}

	/**
	 * The screen that steps act on: the last controller pushed.
	 */
	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper for about ms of app time, letting network replies arrive. */
	private void idle(long ms) throws InterruptedException {
		// Runs in 100 ms slices: 1000 gives ten slices, and a value that is not a multiple of 100
		// rounds up, e.g. 150 gives two.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The real sleep lets background threads, such as calls to the stub server, finish and
			// post back to the looper between slices.
			Thread.sleep(20);
		}
	}

	private void follow() throws Exception {
		// Loops until nothing changes, since a screen just started may at once start another or
		// finish.
		for (boolean moved = true; moved;) {
			moved = false;
			Activity a = top();
			// Takes the next start request off the top activity, so each request is handled once.
			Intent next = shadowOf(a).getNextStartedActivity();
			// An explicit component is another app screen, built here with the same intent.
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				// A screen that finished while starting the next is destroyed first, so back does
				// not return to it.
				if (a.isFinishing()) {
					stack.remove(stack.size() - 1).pause().stop().destroy();
				}
				stack.add(Robolectric.buildActivity(cls, next).setup());
				idle(1000);
				moved = true;
			} else if (next != null && Arrays.asList(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, MediaStore.ACTION_IMAGE_CAPTURE, CROP).contains(next.getAction())) {
				// The screen is paused and stopped as if covered, so that reply can restart and
				// resume it.
				stack.get(stack.size() - 1).pause().stop(); // the phone's gallery, camera or crop covers the screen
				// A crop is answered at once and the loop runs again; a gallery or camera request
				// waits in pending for photo: or back.
				if (next.getAction().equals(CROP)) {
					reply(next, Activity.RESULT_OK, crop(next));
					moved = true;
				} else {
					pending = next;
				}
			} else if (a.isFinishing() && stack.size() > 1) {
				stack.remove(stack.size() - 1).pause().stop().destroy();
				Activity back = top();
				// The finished screen's own intent serves as the request whose result it delivers.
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
		// A view not laid out has size 0, which createBitmap rejects, hence at least 1 by 1.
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
		if (popup() != null) {
			System.out.println("  popup:");
			dump(activity, popup().getContentView(), "    ");
		}
		if (pending != null) {
			System.out.println("  the phone's " + (pending.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE) ? "camera" : "gallery") + " is open: photo:PATH answers");
		}
		if (dialog() != null) {
			System.out.println("  dialog:");
			dump(activity, dialog().getWindow().getDecorView(), "    ");
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("  toast: " + toast);
			// Reset so the same toast is not printed again after the next step.
			ShadowToast.reset();
		}
	}

	private View find(String idName) {
		Activity a = top();
		List<View> all = new ArrayList<>();
		// Only visible views are counted, depth first with parents before children; an N past the
		// last one throws.
		if (idName.contains("#")) { // ID#N: the N-th shown view with that id (0 first), e.g. a list row's button
			int id = a.getResources().getIdentifier(idName.split("#")[0], "id", a.getPackageName());
			collect(a.getWindow().getDecorView(), v -> v.getId() == id, all);
			return all.get(Integer.parseInt(idName.split("#")[1]));
		}
		if (idName.contains("/")) { // ID/N: the N-th shown view inside ID with its own click listener, depth first
			// ID itself must be a ViewGroup; its children are searched but not ID itself.
			ViewGroup in = (ViewGroup) find(idName.split("/")[0]);
			for (int i = 0; i < in.getChildCount(); i++) {
				collect(in.getChildAt(i), View::hasOnClickListeners, all);
			}
			return all.get(Integer.parseInt(idName.split("/")[1]));
		}
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		// Falls back to android's own ids, e.g. button1 for a dialog's positive button.
		if (id == 0) {
			id = a.getResources().getIdentifier(idName, "id", "android");
		}
		// A popup is searched first, then a dialog, then the activity; an unknown id (0) skips
		// every lookup and ends in the exception below.
		View v = id == 0 || popup() == null ? null : popup().getContentView().findViewById(id);
		if (v == null && id != 0 && dialog() != null) {
			v = dialog().findViewById(id);
		}
		if (v == null && id != 0) {
			v = a.findViewById(id);
		}
		if (v == null) {
			throw new IllegalArgumentException("no view with id " + idName + " on " + a.getClass().getSimpleName());
		}
		return v;
	}

	/**
	 * Depth first, parent before children; a view that is not VISIBLE is skipped together with its
	 * whole subtree.
	 */
	private static void collect(View v, Predicate<View> wanted, List<View> into) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (wanted.test(v)) {
			into.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), wanted, into);
			}
		}
	}

	/** The popup window showing (a share menu), searched before a dialog. */
	private static PopupWindow popup() {
		// Only the latest popup is checked; once it is dismissed, null is returned even if an
		// older one shows.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	/** A WebView's HTML with its tags stripped and each picture as [img SRC], or the URL it loaded. */
	private static String webText(WebView v) {
		ShadowWebView w = shadowOf(v);
		// Data loaded with a base URL is preferred over plain loadData.
		String html = w.getLastLoadDataWithBaseURL() != null ? w.getLastLoadDataWithBaseURL().data
				: w.getLastLoadData() != null ? w.getLastLoadData().data : null;
		if (html == null) {
			// Nothing loaded as data gives the last URL, or "null" when none was loaded.
			return String.valueOf(w.getLastLoadedUrl());
		}
		// Style and script blocks go with their content, then each img becomes [img SRC] before
		// fromHtml drops the other tags: <img src='a.png'> gives [img a.png].
		html = html.replaceAll("(?is)<(style|script)[^>]*>.*?</\\1>", "").replaceAll("(?i)<img[^>]*?src=[\"']?([^\"' >]+)[^>]*>", "[img $1]");
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().replaceAll("\\s+", " ").trim();
	}

	/** The dialog showing, whose views steps reach first (button1 is an alert's positive button). */
	private static Dialog dialog() {
		// Only the latest dialog is checked; if it was dismissed, an older one still showing is
		// not found.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static void dump(Activity a, View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// The top byte of a resource id names its package: 0x7f the app's, 1 the framework's.
		// Other ids, such as generated ones, have no entry name and would make
		// getResourceEntryName throw, so they print no #name.
		String id = v.getId() > 0 && ((v.getId() >>> 24) == 0x7f || (v.getId() >>> 24) == 1) ? " #" + a.getResources().getResourceEntryName(v.getId()) : "";
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String hint = t.getHint() == null ? "" : " hint=\"" + t.getHint() + "\"";
			// Check boxes and other compound buttons also print [x] or [ ].
			String checked = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "";
			System.out.println(indent + v.getClass().getSimpleName() + id + checked + " \"" + t.getText() + "\"" + hint);
		} else if (v instanceof WebView) {
			System.out.println(indent + "WebView" + id + " \"" + webText((WebView) v) + "\"");
		} else if (!id.isEmpty() && (v instanceof ImageView || v instanceof AdapterView)) {
			System.out.println(indent + v.getClass().getSimpleName() + id);
		}
		// Children keep the same indent, so a screen prints as one flat list in drawing order.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(a, g.getChildAt(i), indent);
			}
		}
	}
}
