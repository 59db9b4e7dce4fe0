/*
 * Opens the app, which starts on the Social section, and checks its tweet list under the fans' and
 * the band's tabs, then follows a tweet author's avatar into BrowserActivity. Each tab click is
 * followed by AppHost.run and the avatar click by AppHost.follow, so the reloaded list or the
 * started activity is in place before the assertions read it. The last part drives the browser's
 * web view client by hand and pauses the activity to check how it leaves.
 */
package com.bellalor.volume.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.activities.BrowserActivity;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.wil.R;

/** J9 and J8: the social section's fans' and band's tabs, and a tweet's author opened in the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedTest {

	@Test
	public void tabsSwitchBetweenFansAndBandTweets() throws Exception {
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);
		// The same list view is kept across tab switches, so its texts are simply read again after
		// each click.
		View list = main.findViewById(R.id.social_listview);
		assertTrue(AppHost.texts(list).containsAll(List.of("@mara_sings", "Counting down to the #harbourlights show in Toronto!")));

		main.findViewById(R.id.social_bands_twitter).performClick();
		AppHost.run(300);
		List<String> band = AppHost.texts(list);
		assertTrue(band.containsAll(List.of("@harbourlights", "Lowtide is out now everywhere. Thank you for waiting with us.")));
		// The band tab must drop the fans' tweets, not only add the band's.
		assertFalse(band.contains("@mara_sings"));

		main.findViewById(R.id.social_on_twitter).performClick();
		AppHost.run(300);
		List<String> fans = AppHost.texts(list);
		// Switching back must restore the fans' tweets and drop the band's again.
		assertTrue(fans.contains("@mara_sings") && !fans.contains("@harbourlights"));
	}

	@Test
	public void authorsAvatarOpensTheirProfileInTheInAppBrowser() throws Exception {
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);
		// Activities started during launch are drained first, so follow returns the browser the
		// avatar click starts and not one of those.
		while (shadowOf(main).getNextStartedActivity() != null) { }
		ListView list = (ListView) main.findViewById(R.id.social_listview);
		// Row 0 is the first fan tweet, whose author's profile address the browser must load.
		list.getChildAt(0).findViewById(R.id.social_avatar).performClick();

		Activity browser = AppHost.follow(main, 1000);
		assertTrue(browser instanceof BrowserActivity);
		WebView page = (WebView) browser.findViewById(R.id.custom_webview);
		assertEquals("https://twitter.com/mara_sings", shadowOf(page).getLastLoadedUrl());
		// The host's page load: the progress bar goes once the page has finished.
		shadowOf(page).getWebViewClient().onPageStarted(page, "https://twitter.com/mara_sings", null);
		shadowOf(page).getWebViewClient().onPageFinished(page, "https://twitter.com/mara_sings");
		assertEquals(View.GONE, browser.findViewById(R.id.custom_progressbar).getVisibility());

		// Leaving the screen blanks the page and closes it.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(browser);
		assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
		assertTrue(browser.isFinishing());
	}
}
