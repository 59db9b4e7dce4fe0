/*
 * Delivers notification-group pushes through PushManager to a started app and checks the
 * notifications list shown on the main screen. The first test opens one item of each kind
 * (article, event, album and video) and checks the screen each one leads to. The second pushes a
 * second group and checks that its items replace the first group's. It repeats the check when the
 * push arrives while another section is showing. The opened helper counts logged Tracker hits for
 * an opened news push.
 */
package com.bellalor.volume.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.activities.AlbumDetailsActivity;
import com.bellalor.volume.activities.BrowserActivity;
import com.bellalor.volume.activities.EventDetailsActivity;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.activities.NewsDetailsActivity;
import com.bellalor.volume.objects.Song;
import com.bellalor.wil.R;
import com.google.analytics.tracking.android.Tracker;
import com.urbanairship.push.PushManager;

/** J33: a pushed notification group, listed, and each kind of its items opened. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	@Test
	public void aPushedGroupListsItsItemsAndEachKindOpensItsScreen() throws Exception {
		AppHost.newProcess();
		AppHost.calendar();
		MainActivity main = AppHost.start(null);
		Bundle push = new Bundle();
		push.putString("notification_group_id", "81");
		// The push must report true, and 2000 ms lets the group load.
		assertTrue(PushManager.shared().deliverNotificationOpened(push, "News from the band"));
		AppHost.run(2000);

		assertEquals("Notifications", main.getActionBar().getTitle());
		ListView list = (ListView) main.findViewById(R.id.notifications_listview);
		List<String> texts = AppHost.texts(list);
		// Texts are picked by index because rows hold several texts. Indices 1 and 3 are left
		// unchecked, and index 2 is checked only by its ending.
		assertEquals(List.of("Summer tour dates announced", "Lowtide", "New songs were added.", "Lowtide (Official Video)",
				"A new video was added."), List.of(texts.get(0), texts.get(4), texts.get(5), texts.get(6), texts.get(7)));
		assertTrue(texts.get(2), texts.get(2).endsWith(": Massey Hall, Toronto, ON"));

		// Rows 0 to 3 are opened in turn, each by its child view at the same index.
		list.performItemClick(list.getChildAt(0), 0, 0);
		NewsDetailsActivity news = AppHost.follow(main, NewsDetailsActivity.class, 3000);
		assertTrue(shadowOf((WebView) news.findViewById(R.id.news_details_webview)).getLastLoadDataWithBaseURL().data
				.startsWith("<h2>Summer tour dates announced</h2>"));

		list.performItemClick(list.getChildAt(1), 1, 1);
		EventDetailsActivity event = AppHost.follow(main, EventDetailsActivity.class, 3000);
		AppHost.run(500);
		assertTrue(AppHost.texts(event.findViewById(android.R.id.content)).contains("Massey Hall - Toronto"));
		DialogFragment popup = null;
		// The event screen also shows a dialog fragment with the notification's message; the last
		// DialogFragment found among the fragments is taken.
		for (Fragment f : event.getSupportFragmentManager().getFragments()) if (f instanceof DialogFragment) popup = (DialogFragment) f;
		assertTrue(AppHost.texts(popup.getDialog().getWindow().getDecorView()).contains("Toronto is almost sold out, grab your tickets!"));

		list.performItemClick(list.getChildAt(2), 2, 2);
		Activity album = AppHost.follow(main, AlbumDetailsActivity.class, 3000);
		ListView songs = (ListView) album.findViewById(R.id.songs_listview);
		// The album is checked by the id of its last song.
		assertEquals("3011", ((Song) songs.getItemAtPosition(songs.getCount() - 1)).getId());

		list.performItemClick(list.getChildAt(3), 3, 3);
		BrowserActivity video = AppHost.follow(main, BrowserActivity.class, 3000);
		// The video opens in the in-app browser, with its watch URL passed as the url extra.
		assertEquals("http://www.youtube.com/watch?v=hLw7T1dE0aA", video.getIntent().getStringExtra("url"));
	}

	/**
	 * J32, J33: a second group pushed while the app runs shows its own items, not the first group's
	 * kept in the cache, and again after another section was shown.
	 */
	@Test
	public void aSecondPushedGroupShowsItsOwnItems() throws Exception {
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);
		Bundle push = new Bundle();
		push.putString("notification_group_id", "81");
		PushManager.shared().deliverNotificationOpened(push, "News from the band");
		AppHost.run(2000);
		// The same Bundle is reused with the group id changed to 82.
		push.putString("notification_group_id", "82");
		PushManager.shared().deliverNotificationOpened(push, "More news");
		AppHost.run(2000);

		// Only the first text is compared, which is enough to show the second group's item in
		// place of the first group's.
		assertEquals(List.of("New single 'Lowtide' out Friday"), AppHost.texts(main.findViewById(R.id.notifications_listview)).subList(0, 1));

		// Pushed again while another section shows: only the list shown now hears it and opens its one item.
		long opened = opened();
		AppHost.openSection(main, "Bio");
		PushManager.shared().deliverNotificationOpened(push, "More news");
		AppHost.run(2000);
		assertEquals(List.of("New single 'Lowtide' out Friday"), AppHost.texts(main.findViewById(R.id.notifications_listview)).subList(0, 1));
		// Exactly one new hit is logged for this push.
		assertEquals(opened + 1, opened());
	}

	private static long opened() {
		// Counts every logged hit containing news_push_opened. Callers compare counts before and
		// after, so hits from earlier pushes cancel out.
		return Tracker.getLoggedHits().stream().filter(hit -> hit.contains("news_push_opened")).count();
	}
}
