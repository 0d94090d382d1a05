/*
 * Robolectric tests for the settings screens: the switches load from and save to the user's
 * record, the update check compares versions and downloads a later file, feedback is validated and
 * sent, and agencies are listed, paged, subscribed and unsubscribed. Each test changes the
 * in-memory store through the user returned by login() or through server.store.data, then reads
 * back what the screen saved. tick() and pickInDialog() click list rows the way a user would, and
 * waitUntil waits for the asynchronous server round trips.
 */
package com.taltaria.babyrecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.external.xlistview.XListView;
import com.taltaria.babyrecord.activity.AboutActivity;
import com.taltaria.babyrecord.activity.AgencyActivity;
import com.taltaria.babyrecord.activity.FeedBackActivity;
import com.taltaria.babyrecord.activity.HomeActivity;
import com.taltaria.babyrecord.activity.SettingActivity;
import com.taltaria.babyrecord.activity.UserAgencyActivity;
import com.taltaria.babyrecord.server.Store;
import com.taltaria.babyrecord.view.SlipButton;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTest {

	@Test
	public void switchesShowAndSaveTheUsersSettings() {
		Store.User u = login("ann");
		u.showInWeb = "0";
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		SlipButton push = a.findViewById(R.id.push_switch), privacy = a.findViewById(R.id.privacy_switch);
		// The push switch is on once loaded, and the privacy switch follows showInWeb "0" and
		// stays off.
		waitUntil(push::isChecked);
		assertFalse(privacy.isChecked());
		push.performClick();
		waitUntil(() -> u.getPushInfo.equals("0"));
		// Saving the push switch sends both settings, and showInWeb keeps its value.
		assertEquals("0", u.showInWeb);
	}

	@Test
	public void updateIsOfferedAndDownloadedOnlyWhenTheServerHasALaterVersion() throws Exception {
		login("ann");
		// When the server's version equals the app's, no dialog is offered, only a toast.
		server.store.data.put("version", MyApplication.version_name);
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.btn_update).performClick();
		waitUntil(() -> "版本已是最新".equals(ShadowToast.getTextOfLatestToast()));
		server.store.data.put("version", "1.1");
		a.findViewById(R.id.btn_update).performClick();
		// The check first shows a progress dialog, and the offer replaces it once the server
		// answers.
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(a::isFinishing);
		// Confirming downloads the file to the app's cache directory byte for byte, finishes the
		// screen and posts a notification that leads back to the settings screen.
		assertArrayEquals(server.store.files.get("download/babyrecord-1.1.apk"),
				Files.readAllBytes(new File(Constant.cacheDir, "babyrecord-1.1.apk").toPath()));
		Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(SettingActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void feedbackIsSentButNotWhenEmpty() {
		Store.User u = login("ann");
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		a.findViewById(R.id.btn_feedback).performClick();
		// The empty check runs before any request, so the toast is already there without waiting.
		assertEquals("反馈信息不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.feedback_content)).setText("希望能导出日记");
		a.findViewById(R.id.btn_feedback).performClick();
		waitUntil(a::isFinishing);
		assertEquals(List.of("希望能导出日记"), u.feedback);
	}

	@Test
	public void homeMenuOpensSettingsWhoseAboutShowsTheVersion() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ListView) home.findViewById(R.id.menu_list)).performItemClick(null, 5, 5);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, nextStarted(home)).setup().get();
		s.findViewById(R.id.layout_about).performClick();
		Intent about = nextStarted(s);
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("宝宝记 1.0", ((TextView) a.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void agenciesOfAPickedCityAreSubscribedButNotWithNoneTicked() {
		Store.User u = login("ann");
		AgencyActivity a = Robolectric.buildActivity(AgencyActivity.class).setup().get();
		XListView list = a.findViewById(R.id.agency_listview);
		// Twelve entries are a page of ten agencies plus the list's two extra entries.
		waitUntil(() -> list.getCount() == 12);
		a.findViewById(R.id.rightButton).performClick();
		waitUntil(() -> "你还没选订阅信息".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.city_name).performClick();
		// The city is picked in two dialogs in a row, each answered with its first item, and the
		// screen shows both names joined as "广东广州".
		pickInDialog(0);
		pickInDialog(0);
		waitUntil(() -> list.getCount() == 4);
		assertEquals("广东广州", ((TextView) a.findViewById(R.id.city_name)).getText().toString());
		// Position 2 counts the list's leading entry, so it is the second agency of the city.
		tick(list, 2);
		a.findViewById(R.id.rightButton).performClick();
		waitUntil(a::isFinishing);
		assertEquals(Set.of(14), u.ads);
	}

	@Test
	public void loadMoreAppendsTheNextPageAndTicksStayOnTheirAgencies() {
		Store.User u = login("ann");
		AgencyActivity a = Robolectric.buildActivity(AgencyActivity.class).setup().get();
		XListView list = a.findViewById(R.id.agency_listview);
		waitUntil(() -> list.getCount() == 12);
		tick(list, 1);
		a.onLoadMore(1);
		// Load more adds two agencies; the tick made at position 1 survives, and position 12 is on
		// the new page.
		waitUntil(() -> list.getCount() == 14);
		tick(list, 12);
		a.findViewById(R.id.rightButton).performClick();
		waitUntil(a::isFinishing);
		// The two ticks are saved in list order, matching the stored ids 1 and 12.
		assertEquals(List.of(1, 12), List.copyOf(u.ads));
	}

	@Test
	public void untickingASubscriptionDeletesIt() {
		Store.User u = login("ann");
		u.ads.addAll(List.of(5, 13));
		UserAgencyActivity a = Robolectric.buildActivity(UserAgencyActivity.class).setup().get();
		XListView list = a.findViewById(R.id.agency_listview);
		waitUntil(() -> list.getCount() == 4);
		// On the subscriptions screen a tick toggles off at once: the first row is removed from
		// the list and from the user's subscriptions.
		tick(list, 1);
		waitUntil(() -> list.getCount() == 3);
		assertEquals(Set.of(13), u.ads);
	}

	private void pickInDialog(int position) {
		ListView items = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		// The latest dialog's item list is android.R.id.list, and the click goes to the given
		// position.
		items.performItemClick(null, position, position);
	}

	private void tick(ListView list, int position) {
		// The row view is passed with the click so the screen can act on the row that was tapped.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
