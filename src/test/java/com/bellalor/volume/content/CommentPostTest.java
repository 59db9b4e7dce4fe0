/*
 * Follows one user path from the news list to an article's comments and posts through the compose
 * screen. Composing with no account connected must open the accounts screen instead of the
 * composer. Facebook is then connected there, with its package installed and its user given
 * through system properties. A post made while TestBackend is closed must leave nothing listed. A
 * post made after it reopens must appear in the list, with an image whose bytes match the picture
 * the backend serves for that user id.
 */
package com.bellalor.volume.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.TestBackend;
import com.bellalor.volume.activities.AccountsActivity;
import com.bellalor.volume.activities.CommentsActivity;
import com.bellalor.volume.activities.ComposeActivity;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.activities.NewsDetailsActivity;
import com.bellalor.volume.objects.Comment;
import com.bellalor.wil.R;

/**
 * J27: a comment on an article, first with no account connected (the accounts screen opens and
 * nothing is composed), then with Facebook connected: while the account's picture can't be had it
 * is not posted, then it is posted with the account's picture and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentPostTest {

	/**
	 * Reads the whole body at a URL; try-with-resources closes the stream even when the read
	 * fails.
	 */
	private static byte[] read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The compose item, the text written and posted, then the post's time to run. */
	private static void post(CommentsActivity comments, String text) {
		// Opens the composer from the menu item. This needs an account already connected, since
		// without one the accounts screen opens instead.
		shadowOf(comments).clickMenuItem(R.id.menu_compose);
		ComposeActivity compose = AppHost.follow(comments, ComposeActivity.class, 3000);
		((EditText) compose.findViewById(R.id.compose_text_input)).setText(text);
		compose.findViewById(R.id.compose_post_button).performClick();
		// The composer's result is handed back by hand, then 4000 ms lets the post run.
		AppHost.returnResult(comments, compose);
		AppHost.run(4000);
	}

	@Test
	public void aCommentIsPostedWithTheAccountsPictureAndListed() throws Exception {
		AppHost.newProcess();
		// Set before the start, so they are in place when the connect runs later on the accounts
		// screen.
		System.setProperty("facebook.user.id", "4242");
		System.setProperty("facebook.user.name", "Ana Lima");
		MainActivity main = AppHost.start(null);
		AppHost.openSection(main, "News");
		ListView news = (ListView) main.findViewById(R.id.news_listview);
		// Position 1 of the news list, with child 1 as its view.
		news.performItemClick(news.getChildAt(1), 1, 1);
		NewsDetailsActivity article = AppHost.follow(main, NewsDetailsActivity.class, 5000);
		((View) article.findViewById(R.id.actionbar_comment_counter).getParent()).performClick();
		CommentsActivity comments = AppHost.follow(article, CommentsActivity.class, 5000);
		// 1500 ms for the comments to load; the empty view must then show, so this article starts
		// with no comments.
		AppHost.run(1500);
		assertEquals(View.VISIBLE, comments.findViewById(R.id.comments_empty_view).getVisibility());

		// With no account connected, compose opens the accounts screen, and no composer starts
		// within 500 ms.
		shadowOf(comments).clickMenuItem(R.id.menu_compose);
		AccountsActivity accounts = AppHost.follow(comments, AccountsActivity.class, 3000);
		assertNotNull(accounts);
		assertNull(AppHost.follow(comments, ComposeActivity.class, 500));

		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		facebookApp.applicationInfo = new ApplicationInfo();
		facebookApp.applicationInfo.packageName = facebookApp.packageName;
		shadowOf(accounts.getPackageManager()).installPackage(facebookApp);
		// 2000 ms for the connect to finish; the close button then returns to the comments screen.
		accounts.findViewById(R.id.accounts_facebook_connect).performClick();
		AppHost.run(2000);
		accounts.findViewById(R.id.accounts_close_button).performClick();

		// With the backend down the account's picture can't be fetched: nothing is posted and the spinner stops.
		TestBackend.close();
		try {
			post(comments, "Is the show sold out?");
			assertFalse(comments.findViewById(R.id.ptr_content).isShown());
		} finally {
			// Reopened in the finally so a failing assertion does not leave the backend down for
			// the next post or test.
			TestBackend.reopen();
		}

		post(comments, "Front row in Halifax!");

		ListView list = (ListView) comments.findViewById(R.id.comments_listview);
		assertEquals(View.GONE, comments.findViewById(R.id.comments_empty_view).getVisibility());
		List<String> texts = AppHost.texts(list);
		// The first listed text is skipped. The rest must be exactly the user id and the text
		// posted second, which also shows the failed post added no row.
		assertEquals(List.of("4242", "Front row in Halifax!"), texts.subList(1, texts.size()));
		Comment posted = (Comment) list.getItemAtPosition(0);
		String api = TestBackend.apiUrl();
		// The posted comment's image URL must serve the same bytes as the backend's picture path
		// for user 4242, built by replacing /api in the API URL.
		assertArrayEquals(read(api.replace("/api", "/graph/4242/picture?style=small")), read(posted.getImageUrl()));
	}
}
