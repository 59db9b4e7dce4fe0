/*
 * Opens sections of the started app and the screens reached from their lists, checking what they
 * show and what they hand to other apps. Each test starts a fresh process, calls AppHost.calendar
 * before the start, and goes through openFirstArticle, which opens the news section and its first
 * article. From there the tests read the list and the article, share an article and an event
 * through the chooser, and open the comments of an article and of the first tour event.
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
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.activities.CommentsActivity;
import com.bellalor.volume.activities.EventDetailsActivity;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.activities.NewsDetailsActivity;
import com.bellalor.volume.objects.News;
import com.bellalor.wil.R;

/** J23 news, J24 reading an article, J25 sharing an article and an event, J26 reading comments. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private MainActivity _main;

	@Before
	public void start() throws Exception {
		AppHost.newProcess();
		AppHost.calendar();
		_main = AppHost.start(null);
	}

	private NewsDetailsActivity openFirstArticle() {
		AppHost.openSection(_main, "News");
		ListView list = (ListView) _main.findViewById(R.id.news_listview);
		// Child 0 at position 0: the first article, opened by an item click; the article screen
		// must start within 5000 ms.
		list.performItemClick(list.getChildAt(0), 0, 0);
		return AppHost.follow(_main, NewsDetailsActivity.class, 5000);
	}

	@Test
	public void theNewsListOpensAnArticleWithItsBodyAndCommentCount() {
		NewsDetailsActivity article = openFirstArticle();

		assertEquals("News", _main.getActionBar().getTitle());
		List<String> rows = AppHost.texts(_main.findViewById(R.id.news_listview));
		assertEquals("Summer tour dates announced", rows.get(1));
		assertEquals(View.GONE, _main.findViewById(R.id.news_empty_text).getVisibility());
		// The view count is held as a string on the News item.
		assertEquals("57", ((News) ((ListView) _main.findViewById(R.id.news_listview)).getItemAtPosition(0)).getNumViews());

		WebView page = (WebView) article.findViewById(R.id.news_details_webview);
		// The article body is loaded as HTML data that starts with its title as a heading.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.startsWith("<h2>Summer tour dates announced</h2>"));
		// The counter shows 2, the same article whose two comments are read in the comments test
		// below.
		assertEquals("2", ((TextView) article.findViewById(R.id.actionbar_comment_counter)).getText().toString());
	}

	@Test
	public void anArticleAndAnEventAreSharedThroughTheShareSheet() {
		NewsDetailsActivity article = openFirstArticle();
		shadowOf(article).clickMenuItem(R.id.menu_share);
		// The share item starts a chooser; the send intent it wraps is read back from
		// EXTRA_INTENT.
		Intent sheet = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
		Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Summer tour dates announced", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the title with its date in brackets, a blank line, then the start of the
		// body.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Summer tour dates announced (2025-06-20 16:00:00)\n\nSummer tour dates announced. We have"));

		AppHost.openSection(_main, "Tour");
		ListView events = (ListView) _main.findViewById(R.id.events_listview);
		events.performItemClick(events.getChildAt(0), 0, 0);
		EventDetailsActivity event = AppHost.follow(_main, EventDetailsActivity.class, 5000);
		shadowOf(event).clickMenuItem(R.id.menu_share);
		send = shadowOf(event).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The date is read from the screen, so the expected subject and text follow whatever
		// format the screen shows.
		String date = ((TextView) event.findViewById(R.id.event_details_date)).getText().toString();
		assertEquals("Harbour Lights at Massey Hall on " + date, send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text adds the venue's address and ends with the ticket link.
		assertEquals("Harbour Lights at Massey Hall 178 Victoria St Toronto on " + date + ". https://tickets.example.com/e/201",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theCommentCountersOpenTheCommentsOfAnArticleAndOfAnEvent() {
		NewsDetailsActivity article = openFirstArticle();
		((View) article.findViewById(R.id.actionbar_comment_counter).getParent()).performClick();
		CommentsActivity comments = AppHost.follow(article, CommentsActivity.class, 5000);
		// 1500 ms for the comments to load before the list is read.
		AppHost.run(1500);

		assertEquals("Comments", comments.getActionBar().getTitle());
		List<String> texts = AppHost.texts(comments.findViewById(R.id.comments_listview));
		// With containsAll, neither order nor other texts in the rows are checked; on failure the
		// whole list is the message.
		assertTrue(texts.toString(), texts.containsAll(List.of("mara_sings", "Toronto date locked in, see you there!", "Toronto, ON",
				"tidepool_tom", "Please add more east coast shows", "Halifax, NS")));
		assertEquals(View.GONE, comments.findViewById(R.id.comments_empty_view).getVisibility());

		AppHost.openSection(_main, "Tour");
		ListView events = (ListView) _main.findViewById(R.id.events_listview);
		events.performItemClick(events.getChildAt(0), 0, 0);
		EventDetailsActivity event = AppHost.follow(_main, EventDetailsActivity.class, 5000);
		((View) event.findViewById(R.id.actionbar_comment_counter).getParent()).performClick();
		// The same counter on the event screen opens that event's comments.
		comments = AppHost.follow(event, CommentsActivity.class, 5000);
		AppHost.run(1500);
		texts = AppHost.texts(comments.findViewById(R.id.comments_listview));
		assertTrue(texts.toString(), texts.containsAll(List.of("jess_on_keys", "Bought tickets the minute they went up")));
	}
}
