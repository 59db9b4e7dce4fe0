package com.bellalor.volume.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.activities.TwitterAuthBrowserActivity;
import com.bellalor.wil.R;

/** Tweeting from the social section: a tweet, a reply and a retweet, with Twitter connected on the way. */
@RunWith(RobolectricTestRunner.class)
public class TweetTest {

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The Twitter sign-in page as the web view shows it: the user gives a name, authorizes the app
	 * and follows the page's link back, which the web view first offers to the app's client.
	 */
	private static void signIn(Activity auth, String name) throws Exception {
		WebView web = (WebView) auth.findViewById(R.id.custom_webview);
		String page = shadowOf(web).getLastLoadedUrl();
		get(page);
		String back = get(page.replaceAll("/authorize\\?.*", "/allow?oauth_token=" + Uri.parse(page).getQueryParameter("oauth_token") + "&screen_name=" + name));
		String link = back.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1").replace("&amp;", "&");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
	}

	/** The compose screen's text, completed and posted; its result goes back to the main screen. */
	private static void post(MainActivity main, Activity compose, String prefill, String text) {
		EditText input = (EditText) compose.findViewById(R.id.compose_text_input);
		assertEquals(prefill, input.getText().toString());
		input.append(text);
		compose.findViewById(R.id.compose_post_button).performClick();
		shadowOf(main).receiveResult(compose.getIntent(), shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
		AppHost.run(2000);
	}

	private static View rowButton(MainActivity main, String handle, int button) {
		ListView list = (ListView) main.findViewById(R.id.social_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.texts(list.getChildAt(i)).contains(handle)) return list.getChildAt(i).findViewById(button);
		}
		throw new AssertionError(handle);
	}

	/** J10 a tweet (Twitter connected first, as the compose item asks) and a reply, J11 a retweet. */
	@Test
	public void tweetReplyAndRetweet() throws Exception {
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);
		AppHost.clickRow((ListView) main.findViewById(R.id.left_drawer_list), "Social");
		AppHost.run(500);

		shadowOf(main).clickMenuItem(R.id.menu_compose);
		Activity accounts = AppHost.follow(main, 2000);
		accounts.findViewById(R.id.accounts_twitter_connect).performClick();
		long end = System.currentTimeMillis() + 5000;
		Intent next;
		while (((next = shadowOf(accounts).peekNextStartedActivity()) == null
				|| !next.getComponent().getClassName().equals(TwitterAuthBrowserActivity.class.getName())) && System.currentTimeMillis() < end) {
			AppHost.run(50);
		}
		signIn(AppHost.follow(accounts, 0), "fan_one");
		AppHost.run(2000);
		assertEquals("Twitter connected", ((Button) accounts.findViewById(R.id.accounts_twitter_connect)).getText().toString());
		accounts.finish();

		shadowOf(main).clickMenuItem(R.id.menu_compose);
		post(main, AppHost.follow(main, 2000), "@harbourlights ", "see you in Toronto!");
		assertEquals("Tweet sent", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		rowButton(main, "@tidepool_tom", R.id.social_reply_button).performClick();
		post(main, AppHost.follow(main, 2000), "@tidepool_tom ", "same here");
		assertEquals("Tweet sent", ShadowToast.getTextOfLatestToast());

		rowButton(main, "@mara_sings", R.id.social_retweet_button).performClick();
		AppHost.run(2000);
		assertEquals("Retweeted", ShadowToast.getTextOfLatestToast());
	}
}
