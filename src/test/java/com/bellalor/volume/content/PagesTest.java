/*
 * Starts the app before each test and checks sections that are mostly pages. These are the bio
 * text, merch and a custom section loaded by URL into the web view, the about screen reached from
 * the drawer footer with its two links, and a message push shown as HTML. loadedUrl reads the last
 * URL loaded into R.id.custom_webview. Merch and the custom section are checked with it, while the
 * message page loads HTML data into the same view.
 */
package com.bellalor.volume.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.activities.AboutActivity;
import com.bellalor.volume.activities.BrowserActivity;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.wil.R;
import com.urbanairship.push.PushManager;

/** J28 the bio, J29 merch, J30 a custom web section, J31 about, J34 a user message. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	private MainActivity _main;

	@Before
	public void start() throws Exception {
		AppHost.newProcess();
		_main = AppHost.start(null);
	}

	private String loadedUrl() {
		// The last URL loaded into the web view, as the shadow recorded it.
		return shadowOf((WebView) _main.findViewById(R.id.custom_webview)).getLastLoadedUrl();
	}

	@Test
	public void theBioShowsTheBandsNameAndStory() {
		AppHost.openSection(_main, "Bio");
		List<String> texts = AppHost.texts(_main.findViewById(R.id.fragment_container));
		// The first text under the fragment container is the band name, the second the story.
		assertEquals("Harbour Lights", texts.get(0));
		assertTrue(texts.get(1).startsWith("Harbour Lights are a four-piece from Halifax"));
		assertEquals(View.GONE, _main.findViewById(R.id.bio_empty_text).getVisibility());
	}

	@Test
	public void merchShowsTheStoreOfItsMenuRow() {
		AppHost.openSection(_main, "Merch");
		assertEquals("Merch", _main.getActionBar().getTitle());
		assertEquals("https://shop.example.com/harbourlights", loadedUrl());
	}

	@Test
	public void aCustomSectionShowsTheSiteOfItsMenuRow() {
		AppHost.openSection(_main, "Fan Club");
		assertEquals("Fan Club", _main.getActionBar().getTitle());
		assertEquals("https://fanclub.example.org/harbourlights", loadedUrl());
	}

	@Test
	public void theMenuFooterOpensAboutWithItsLinks() {
		View footer = _main.findViewById(R.id.menu_footer_copyright);
		while (!footer.isClickable()) footer = (View) footer.getParent();
		// The footer's text view may not take clicks itself, so the loop climbs to its first
		// clickable ancestor, which is what gets clicked.
		footer.performClick();
		AboutActivity about = AppHost.follow(_main, AboutActivity.class, 3000);
		List<String> texts = AppHost.texts(about.findViewById(android.R.id.content));
		assertTrue(texts.toString(), texts.containsAll(List.of("\u00a9 2025 Harbour Lights Music", "Fan app version 1.0.1")));

		about.findViewById(R.id.about_learn_more).performClick();
		// Learn more starts the in-app browser by component, with the URL passed as its url extra.
		Intent learnMore = shadowOf(about).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), learnMore.getComponent().getClassName());
		assertEquals("https://www.example.com/fan-apps", learnMore.getStringExtra("url"));
		about.findViewById(R.id.about_other_bands).performClick();
		// Other bands instead fires an ACTION_VIEW intent with the store search as its data.
		Intent otherBands = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, otherBands.getAction());
		assertEquals("https://play.google.com/store/search?q=band+fan+app&c=apps", otherBands.getDataString());
	}

	@Test
	public void aMessagePushShowsTheMessagePage() {
		Bundle push = new Bundle();
		// A push with only the t and tid keys and no notification group, which opens the message
		// page.
		push.putString("t", "4");
		push.putString("tid", "71");
		assertTrue(PushManager.shared().deliverNotificationOpened(push, "A message from the band"));
		AppHost.run(2000);

		assertEquals("Message", _main.getActionBar().getTitle());
		String html = shadowOf((WebView) _main.findViewById(R.id.custom_webview)).getLastLoadDataWithBaseURL().data;
		// The HTML is the assertion message on failure.
		assertTrue(html, html.contains("<h2>Welcome aboard</h2>"));
		// The message page hides the custom bottom bar.
		assertEquals(View.GONE, _main.findViewById(R.id.custom_bottombar).getVisibility());
	}
}
