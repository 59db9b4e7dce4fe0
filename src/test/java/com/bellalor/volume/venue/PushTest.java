/*
 * Checks that each push type opens the same screen whether it cold-starts the app through
 * AppHost.startFromPush or reaches the running MainActivity through
 * PushManager.shared().deliverNotificationOpened. Each test alternates the two paths, and the
 * private assert helpers read MainActivity's title and content so both paths meet one check. The
 * push bundle and the drawer titles come from GiveawayTest's helpers.
 */
package com.bellalor.volume.venue;

import static com.bellalor.volume.venue.GiveawayTest.menuTitles;
import static com.bellalor.volume.venue.GiveawayTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.webkit.WebView;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.activities.CampaignInfoActivity;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.managers.DataManager;
import com.bellalor.wil.R;
import com.estimote.sdk.BeaconManager;
import com.google.analytics.tracking.android.Tracker;
import com.urbanairship.push.PushManager;

/** Pushes opened (J32), cold from the receiver's SplashActivity and warm in the running MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** Types 2 and 3: the campaign start and stop pushes of J35. */
	@Test
	public void campaignStartAndStopPushes() throws Exception {
		MainActivity main = AppHost.startFromPush(push("t", "2"));
		assertTrue(menuTitles(main).contains("In-Venue Giveaway"));
		assertEquals(1, BeaconManager.connectedManagers().size());
		assertCampaignInfoStarted();

		PushManager.shared().deliverNotificationOpened(push("t", "3"), "The giveaway is over");
		AppHost.run(500);
		assertFalse(menuTitles(main).contains("In-Venue Giveaway"));
		// The stop push disconnects every beacon manager, drops the campaign from the drawer and
		// empties DataManager's campaign data.
		assertTrue(BeaconManager.connectedManagers().isEmpty());
		assertNull(DataManager.getInstance().getCampaignsData());

		// Without this, the CampaignInfoActivity peeked at after the cold start would still be
		// next, and the check below would pass without a new one.
		shadowOf(main).clearNextStartedActivities();
		PushManager.shared().deliverNotificationOpened(push("t", "2"), "The giveaway is on");
		AppHost.run(1500);
		assertTrue(menuTitles(main).contains("In-Venue Giveaway"));
		// After a stop and a new start there is one monitored region, not one per start push.
		assertEquals(1, BeaconManager.connectedManagers().get(0).getMonitoredRegions().size());
		assertCampaignInfoStarted();
	}

	/** Type 4 (a user message, J34) and a notification group (J33). */
	@Test
	public void messageAndGroupPushes() throws Exception {
		MainActivity main = AppHost.startFromPush(push("t", "4", "tid", "71"));
		assertMessage(main);
		assertTrue(menuTitles(main).contains("Messages"));

		PushManager.shared().deliverNotificationOpened(push("notification_group_id", "81"), "News from the band");
		AppHost.run(1500);
		assertGroup(main);
		// Opening a push is logged to analytics as push_clicked.
		assertTrue(Tracker.getLoggedHits().toString().contains("push_clicked"));

		// The same group push again, now as a cold start.
		main = AppHost.startFromPush(push("notification_group_id", "81"));
		assertGroup(main);

		PushManager.shared().deliverNotificationOpened(push("t", "4", "tid", "71"), "A message for you");
		AppHost.run(1500);
		assertMessage(main);
	}

	private static void assertMessage(MainActivity main) {
		assertEquals("Message", main.getActionBar().getTitle());
		WebView page = (WebView) main.findViewById(R.id.custom_webview);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Thanks for joining us at the show tonight."));
	}

	private static void assertGroup(MainActivity main) {
		assertEquals("Notifications", main.getActionBar().getTitle());
		List<String> texts = AppHost.texts(main.findViewById(R.id.fragment_container));
		assertTrue(texts.toString(), texts.contains("Summer tour dates announced") && texts.contains("Toronto is almost sold out, grab your tickets!")
				&& texts.contains("Lowtide (Official Video)"));
	}

	private static void assertCampaignInfoStarted() {
		// peek leaves the intent queued, so a later check sees it again unless the queue is
		// cleared.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(CampaignInfoActivity.class.getName(), next.getComponent().getClassName());
	}
}
