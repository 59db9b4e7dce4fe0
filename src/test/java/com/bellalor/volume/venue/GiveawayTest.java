/*
 * Drives the giveaway through the running app under Robolectric against TestBackend. Each test
 * starts a fresh process with AppHost, moves from activity to activity with AppHost.follow, and
 * lets time pass with AppHost.run before it reads screen texts. A finished activity's result goes
 * back to its caller only through returnResult, and the started-activity queue is cleared before
 * each step whose next activity matters. The static helpers and UUID are shared with PushTest and
 * VenueRulesTest.
 */
package com.bellalor.volume.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.TestBackend;
import com.bellalor.volume.activities.CampaignInfoActivity;
import com.bellalor.volume.activities.CampaignWinnerActivity;
import com.bellalor.volume.activities.ComposeActivity;
import com.bellalor.volume.activities.InputPopupActivity;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.activities.TwitterAuthBrowserActivity;
import com.bellalor.volume.activities.WhoAreYouActivity;
import com.bellalor.volume.objects.MenuItem;
import com.bellalor.wil.R;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.facebook.Request;
import com.google.analytics.tracking.android.Tracker;
import com.urbanairship.push.PushManager;

/**
 * The in-venue giveaway on seed campaign 7: found at start (J35), its info and Bluetooth (J36), a
 * check-in at its beacon (J37) with the beacon's maintenance (J38), which wins seed prize 61: opened
 * from its push (J32 type 0), claimed (J39) and bragged about (J40).
 */
@RunWith(RobolectricTestRunner.class)
public class GiveawayTest {

	/**
	 * Proximity UUID that the first monitored region must carry; the beacons built here and in
	 * VenueRulesTest use it too.
	 */
	static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

	/**
	 * System properties outlive a test in the same JVM, so without this the Facebook user set in
	 * the prize test would still be set for whichever test runs next.
	 */
	@After
	public void signOutOfFacebook() {
		System.clearProperty("facebook.user.id");
		System.clearProperty("facebook.user.name");
	}

	/**
	 * J35 and J36 with Bluetooth off: the giveaway found at start opens its info screen, whose
	 * first action turns Bluetooth on so the fan takes part; reopened from the drawer, the screen
	 * keeps that state.
	 */
	@Test
	public void campaignFoundAtStartShowsItsInfoAndTurnsBluetoothOn() throws Exception {
		AppHost.newProcess();
		// Switched off before start, so the info screen opens not taking part, with the Bluetooth
		// row offered.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		MainActivity main = AppHost.start(null);

		assertTrue(menuTitles(main).contains("In-Venue Giveaway"));
		assertEquals(UUID, BeaconManager.connectedManagers().get(0).getMonitoredRegions().get(0).getProximityUUID());
		Activity info = AppHost.follow(main, 3000);
		assertTrue(info instanceof CampaignInfoActivity);
		List<String> texts = AppHost.texts(info.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Summer Tour Giveaway",
				"Check in near the merch table at any summer show for a chance to win a signed tour poster.",
				"You are not taking part yet.", "Turn on Bluetooth")));
		ListView actions = (ListView) info.findViewById(R.id.campaign_info_action_listview);
		// Row 0 is the Bluetooth action; its indicator is disabled while the adapter is off.
		assertFalse(actions.getChildAt(0).findViewById(R.id.row_campaign_info_indicator).isEnabled());

		// The click itself is checked only against the adapter; the screen's change is checked
		// after the state broadcast below.
		actions.performItemClick(actions.getChildAt(0), 0, 0);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		// The Bluetooth stack reports the change.
		info.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		// Gives the broadcast's receiver time to update the screen before its texts are read
		// again.
		AppHost.run(300);
		texts = AppHost.texts(info.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("You are taking part!") && !texts.contains("Turn on Bluetooth"));
		assertTrue(Tracker.getLoggedHits().toString().contains("bt_turned_on"));

		// From the drawer, later.
		info.finish();
		// Drops any activity still queued from earlier, so the activity followed next is the one
		// the drawer tap starts.
		shadowOf(main).clearNextStartedActivities();
		openSection(main, "In-Venue Giveaway");
		info = AppHost.follow(main, 1000);
		assertTrue(AppHost.texts(info.getWindow().getDecorView()).contains("You are taking part!"));
	}

	/** J35, J36 on a device without Bluetooth: the giveaway shows, not taken part in, and its Bluetooth row does nothing. */
	@Test
	public void aDeviceWithoutBluetoothSeesTheGiveawayWithoutTakingPart() throws Exception {
		AppHost.newProcess();
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		MainActivity main = AppHost.start(null);
		Activity info = AppHost.follow(main, 3000);
		assertTrue(info instanceof CampaignInfoActivity);
		ListView actions = (ListView) info.findViewById(R.id.campaign_info_action_listview);
		actions.performItemClick(actions.getChildAt(0), 0, 0);
		AppHost.run(300);
		List<String> texts = AppHost.texts(info.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("You are not taking part yet.", "Turn on Bluetooth")));
	}

	/**
	 * The prize path: a beacon check-in and the beacon's reports, the prize push opened while the
	 * app runs, a claim by email, shares on Facebook and Twitter, then the push opened again from
	 * a cold start.
	 */
	@Test
	public void beaconCheckinWinsAPrizeThatIsClaimedAndBraggedAbout() throws Exception {
		TestBackend.close();
		TestBackend.reopen(); // the seed's one prize goes to the first fan who checks in
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);

		// The merch table's beacon comes in range: battery 80 %, broadcasting at -4 dBm.
		Beacon merch = new Beacon(UUID, "merch", "D0:0D:00:00:64:01", 100, 1, -74, -60, 80, -4);
		assertEquals(1, BeaconManager.enterRegion(Arrays.asList(merch)));
		AppHost.run(3000);
		// Reported at -4 dBm, the beacon carries -12 after AppHost.run, the same value as the
		// backend's broadcast_power, while the backend keeps -4 as last_broadcast_power.
		assertEquals(-12, merch.getBroadcastingPower());
		JSONObject beacon = new JSONArray(get("/Campaigns/index/12.json")).getJSONObject(0).getJSONObject("Campaign")
				.getJSONArray("Beacons").getJSONObject(0);
		assertEquals(80, beacon.getInt("last_battery_level"));
		assertEquals(-4, beacon.getInt("last_broadcast_power"));
		assertEquals(-12, beacon.getInt("broadcast_power"));
		// Neither backend flag is left set after the app's reports.
		assertFalse(beacon.getBoolean("requires_update") || beacon.getBoolean("requires_management"));

		// The prize push, tapped while the app runs.
		shadowOf(main).clearNextStartedActivities();
		// deliverNotificationOpened must answer true for the prize push while MainActivity runs.
		assertTrue(PushManager.shared().deliverNotificationOpened(push("t", "0", "tid", "61"), "You won!"));
		Activity win = AppHost.follow(main, 5000);
		assertTrue(win instanceof CampaignWinnerActivity);
		AppHost.run(1500);
		// dialogTexts drops the window title, so the list starts at the dialog's heading; a prize
		// not yet claimed shows the Claim it step.
		assertEquals(Arrays.asList("You've won!", "Signed tour poster", "Claim it", "Tap Claim it to get your redemption code."),
				dialogTexts(win));

		// Claimed by a fan who says who they are with an email address.
		win.findViewById(R.id.campaign_winner_tweet_to_redeem_button).performClick();
		Activity who = AppHost.follow(win, 1000);
		assertTrue(who instanceof WhoAreYouActivity);
		who.findViewById(R.id.whoareyou_email_connect).performClick();
		Activity input = AppHost.follow(who, 1000);
		assertTrue(input instanceof InputPopupActivity);
		LinearLayout fields = (LinearLayout) input.findViewById(R.id.input_popup_content_layout);
		((EditText) fields.getChildAt(fields.getChildCount() - 2)).setText("Ada Lind");
		((EditText) fields.getChildAt(fields.getChildCount() - 1)).setText("ada@example.org");
		input.findViewById(R.id.input_popup_submit_button).performClick();
		returnResult(who, input);
		AppHost.run(1500);
		who.findViewById(R.id.whoareyou_close_button).performClick();
		returnResult(win, who);
		// Once claimed, the screen shows the redemption code and both share buttons.
		assertEquals(Arrays.asList("Come get it!", "Signed tour poster", "Your redemption code", "HL-0061-TIDE",
				"Show this code at the merch table.\nThe poster is yours until the end of the night.", "Share on Facebook", "Share on Twitter"),
				dialogTexts(win));

		// Bragged about on Facebook by its signed-in user.
		System.setProperty("facebook.user.id", "5550101");
		System.setProperty("facebook.user.name", "Ada Lind");
		shadowOf(win).clearNextStartedActivities();
		win.findViewById(R.id.campaign_winner_share_on_facebook).performClick();
		Activity compose = AppHost.follow(win, 3000);
		assertTrue(compose instanceof ComposeActivity);
		compose.findViewById(R.id.compose_post_button).performClick();
		returnResult(win, compose);
		AppHost.run(500);
		assertEquals("Status updated", ShadowToast.getTextOfLatestToast());
		assertTrue(Request.getStatusUpdates().toString().contains("I just won a signed tour poster from @harbourlights!"));

		// And on Twitter, signing in on its page as ada_lind.
		shadowOf(win).clearNextStartedActivities();
		win.findViewById(R.id.campaign_winner_share_on_twitter).performClick();
		Activity signIn = AppHost.follow(win, 3000);
		assertTrue(signIn instanceof TwitterAuthBrowserActivity);
		WebView page = (WebView) signIn.findViewById(R.id.custom_webview);
		// The sign-in page's URL, with /authorize? turned into /allow? and screen_name=ada_lind
		// added, gives the page answered once the user allows; its body is fetched over HTTP.
		String allowed = read(shadowOf(page).getLastLoadedUrl().replace("/authorize?", "/allow?") + "&screen_name=ada_lind");
		// The greedy (?s).* keeps the last href in that page (of two links, the second); handing
		// it to the page's WebViewClient stands for the WebView navigating there.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, allowed.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1"));
		compose = AppHost.follow(win, 3000);
		assertTrue(compose instanceof ComposeActivity);
		compose.findViewById(R.id.compose_post_button).performClick();
		returnResult(win, compose);
		AppHost.run(1000);
		assertEquals("Tweet sent", ShadowToast.getTextOfLatestToast());

		// The prize push tapped again after the app has gone: the redeemable prize shows its code.
		MainActivity cold = AppHost.startFromPush(push("t", "0", "tid", "61"));
		win = started(CampaignWinnerActivity.class);
		AppHost.run(1500);
		assertTrue(dialogTexts(win).contains("HL-0061-TIDE"));
		assertTrue(menuTitles(cold).contains("My Prizes"));
	}

	/**
	 * Pairs alternate key and value: push("t", "0", "tid", "61") gives t=0 and tid=61; an odd
	 * count throws ArrayIndexOutOfBoundsException at the last key.
	 */
	static Bundle push(String... pairs) {
		Bundle extras = new Bundle();
		for (int i = 0; i < pairs.length; i += 2) extras.putString(pairs[i], pairs[i + 1]);
		return extras;
	}

	/**
	 * Titles come from the adapter wrapped by the HeaderViewListAdapter, so header rows are not
	 * counted.
	 */
	static List<String> menuTitles(MainActivity main) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer_list);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) drawer.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
			titles.add(((MenuItem) adapter.getWrappedAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/** A tap on the drawer row with this title. */
	static void openSection(MainActivity main, String title) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer_list);
		// The +1 skips the drawer's one header row: the first menu item is at position 1, and a
		// title that is not listed gives -1 + 1 = 0.
		drawer.performItemClick(null, menuTitles(main).indexOf(title) + 1, 0);
		AppHost.run(500);
	}

	/** The texts of a dialog activity, without the window's own title. */
	static List<String> dialogTexts(Activity dialog) {
		List<String> texts = AppHost.texts(dialog.getWindow().getDecorView());
		// Keeps the texts after the first one equal to the window title; with no such text indexOf
		// gives -1, so all texts are kept.
		return texts.subList(texts.indexOf(dialog.getTitle().toString()) + 1, texts.size());
	}

	/** The system hands a finished activity's result back to the activity that started it. */
	static void returnResult(Activity caller, Activity child) {
		// Robolectric passes no result back on its own; the child must already be finishing, and
		// its result code and intent go to the caller's onActivityResult.
		assertTrue(child.isFinishing());
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The system starts the activity of this class that the app asked for. */
	static Activity started(Class<? extends Activity> type) {
		Intent intent;
		// Drains the application's queue of started intents, dropping those of other classes, and
		// builds the first match through its full setup; running out without a match fails the
		// test.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent().getClassName().equals(type.getName())) return Robolectric.buildActivity(type, intent).setup().get();
		}
		throw new AssertionError("No " + type.getSimpleName() + " started");
	}

	static String get(String path) throws Exception {
		return read(TestBackend.apiUrl() + path);
	}

	static String read(String url) throws Exception {
		// The whole body is read as UTF-8; readAllBytes needs Java 9 or later.
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}
}
