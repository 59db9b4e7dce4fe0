/*
 * Starts the app through AppHost against the test backend and walks the drawer's sections,
 * checking the texts each one shows, the pages loaded into the shared web view and the activities
 * its rows start. Push openings are delivered through PushManager.shared and a beacon entry
 * through BeaconManager, and AppHost.run then lets their work finish before the next check. The
 * section helper opens a row by title and returns the texts under the fragment container, which
 * the assertions search.
 */
package com.bellalor.volume.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.os.Bundle;
import android.webkit.WebView;

import com.android.volley.NetworkDispatcher;
import com.bellalor.volume.AppHost;
import com.bellalor.volume.TestBackend;
import com.bellalor.volume.activities.AccountsActivity;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.wil.R;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.google.analytics.tracking.android.Tracker;
import com.urbanairship.push.PushManager;

/** Each section of the seed menu opens from the drawer with its seed content. */
@RunWith(RobolectricTestRunner.class)
public class DrawerSectionsTest {

	@Test
	public void seedMenuSectionsShowTheirContent() throws Exception {
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);
		while (shadowOf(main).getNextStartedActivity() != null) { } // the giveaway popup and asset update of the start

		assertTrue(section(main, "Music").containsAll(List.of("Lowtide", "Lanterns on the Water")));
		assertTrue(section(main, "Videos").contains("Lowtide (Official Video)"));
		assertTrue(section(main, "Tour").containsAll(List.of("Massey Hall", "MTELUS")));
		assertTrue(section(main, "News").contains("Summer tour dates announced"));
		// Index 1 is checked because the bio's body text is the second text found in the section.
		assertTrue(section(main, "Bio").get(1).startsWith("Harbour Lights are a four-piece from Halifax"));
		// Merch and Fan Club show in the web view, so their checks read the last URL it loaded
		// instead of the section's texts.
		section(main, "Merch");
		assertEquals("https://shop.example.com/harbourlights", shadowOf(webView(main)).getLastLoadedUrl());
		section(main, "Fan Club");
		assertEquals("https://fanclub.example.org/harbourlights", shadowOf(webView(main)).getLastLoadedUrl());
		assertTrue(section(main, "Social").containsAll(List.of("@mara_sings", "Counting down to the #harbourlights show in Toronto!")));

		AppHost.openSection(main, "Accounts");
		Activity accounts = AppHost.follow(main, 1000);
		assertTrue(accounts instanceof AccountsActivity);
		assertTrue(AppHost.texts(accounts.getWindow().getDecorView()).containsAll(List.of("Connect Facebook", "Connect Twitter", "Add email", "Add phone")));
	}

	@Test
	public void giveawayAndPrizeRowsOpenTheCampaignAndTheWonPrize() throws Exception {
		// The backend is closed and reopened before the new process starts, giving this test the
		// state that the prize check at its end relies on.
		TestBackend.close();
		TestBackend.reopen(); // the seed's one prize goes to the first fan who checks in
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);
		while (shadowOf(main).getNextStartedActivity() != null) { }

		AppHost.openSection(main, "In-Venue Giveaway");
		Activity info = AppHost.follow(main, 1000);
		assertTrue(AppHost.texts(info.getWindow().getDecorView()).contains("Summer Tour Giveaway"));

		// The fan passes the merch table's beacon, which wins the prize; it is listed on the next launch.
		BeaconManager.enterRegion(List.of(new Beacon("B9407F30-F5F8-466E-AFF9-25556B57FE6D", "merch-table", "AA:BB:CC:DD:EE:01", 100, 1, -74, -60, 80, -12)));
		// The run gives the check-in that the beacon triggers time to complete before newProcess
		// replaces the app.
		AppHost.run(2000);
		AppHost.newProcess();
		main = AppHost.start(null);
		while (shadowOf(main).getNextStartedActivity() != null) { }
		AppHost.openSection(main, "My Prizes");
		Activity prize = AppHost.follow(main, 1000);
		// A further run after opening lets the prize screen fill in before its texts are read.
		AppHost.run(1500);
		assertTrue(AppHost.texts(prize.getWindow().getDecorView()).containsAll(List.of("You've won!", "Signed tour poster")));
	}

	@Test
	public void pushedNotificationsAndMessageRowsOpenTheirContent() throws Exception {
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);
		Bundle group = new Bundle();
		group.putString("notification_group_id", "81");
		// A push opened with notification_group_id 81 should make the Notifications section list
		// that group's items.
		PushManager.shared().deliverNotificationOpened(group, "News from the band");
		AppHost.run(1500);
		// Switching to another section first makes the following call open Notifications anew
		// after the push was handled.
		section(main, "Bio");
		assertTrue(section(main, "Notifications").containsAll(List.of("Summer tour dates announced", "Toronto is almost sold out, grab your tickets!", "Lowtide (Official Video)")));

		Bundle message = new Bundle();
		// These t and tid values lead the Messages section to show the message as HTML through
		// loadDataWithBaseURL, which is why the loaded data rather than a loaded URL is checked.
		message.putString("t", "4");
		message.putString("tid", "71");
		PushManager.shared().deliverNotificationOpened(message, "A message for you");
		AppHost.run(1500);
		section(main, "Bio");
		section(main, "Messages");
		assertTrue(shadowOf(webView(main)).getLastLoadDataWithBaseURL().data.contains("<h2>Welcome aboard</h2>"));
	}

	/** J5: a drawer row shows its section with its title and icon; the drawer icon and Back open the drawer; then Back asks before exit. */
	@Test
	public void drawerNavigationTitleIconAndExitDialog() throws Exception {
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);

		AppHost.openSection(main, "News");
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		assertEquals("News", main.getActionBar().getTitle());
		ImageView home = (ImageView) main.findViewById(android.R.id.home);
		assertEquals(R.drawable.news, shadowOf(home.getDrawable()).getCreatedFromResId());
		// The newest analytics hit must be an appview (t) whose screen name (cd) is News, so
		// opening a section records a screen view.
		String hit = Tracker.getLoggedHits().get(Tracker.getLoggedHits().size() - 1);
		assertTrue(hit.contains("&cd=News") && hit.contains("&t=appview"));

		// Sections shown again load their images through the same queue: no new request threads.
		long dispatchers = volleyDispatchers();
		section(main, "Social");
		section(main, "Music");
		section(main, "News");
		assertEquals(dispatchers, volleyDispatchers());

		// The drawer icon opens the drawer, and closes it again.
		View drawerIcon = (View) home.getParent().getParent();
		drawerIcon.performClick();
		// 700 ms of frames lets the drawer's slide finish before its open state is read.
		AppHost.frames(main, 700);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		drawerIcon.performClick();
		AppHost.frames(main, 700);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

		// Back opens the drawer; with the drawer open and a campaign loaded, the app goes to the background unasked.
		main.onBackPressed();
		AppHost.frames(main, 700);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		// The second Back comes with the drawer open and the campaign still running, so no dialog
		// may appear.
		main.onBackPressed();
		AppHost.run(200);
		assertNull(ShadowDialog.getLatestDialog());

		// Once the campaign has ended, Back asks first, and Yes closes the app.
		Bundle stop = new Bundle();
		// A push with t set to 3 is what ends the campaign in this test, after which Back must ask
		// before leaving.
		stop.putString("t", "3");
		PushManager.shared().deliverNotificationOpened(stop, "The giveaway is over");
		AppHost.run(200);
		main.onBackPressed();
		AppHost.run(200);
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		// Only the first two texts are compared, the dialog's title and its question.
		assertEquals(List.of("Leaving?", "Do you want to close the app?"), AppHost.texts(exit.getWindow().getDecorView()).subList(0, 2));
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(200);
		assertTrue(main.isFinishing());
	}

	/**
	 * Returns every text under the fragment container once the section is opened, so callers can
	 * test for several items at once.
	 */
	private static List<String> section(MainActivity main, String title) {
		AppHost.openSection(main, title);
		return AppHost.texts(main.findViewById(R.id.fragment_container));
	}

	/**
	 * Counts threads across the whole JVM, so callers compare two counts instead of expecting a
	 * fixed number.
	 */
	private static long volleyDispatchers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	/**
	 * Merch, Fan Club and Messages all render in this one web view.
	 */
	private static WebView webView(MainActivity main) {
		return (WebView) main.findViewById(R.id.custom_webview);
	}
}
