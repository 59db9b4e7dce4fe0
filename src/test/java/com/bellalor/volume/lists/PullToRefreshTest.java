/*
 * Performs pull-to-refresh with synthetic touch events and checks the screen during the reload and
 * after it. pull draws one finger down a layout. pullAndCheck records the list's first item object
 * and first row texts, pulls, expects a blank title with the refresh header shown, then after 2000
 * ms expects the title back, the header gone, and a new item object with the same row texts. The
 * second test checks the paging that follows a pull made after a failed first load, using
 * LoadMoreTest.scrollToEnd.
 */
package com.bellalor.volume.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.TestBackend;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.wil.R;

/** J6: pulling news, social and comments down reloads them, the refresh header standing over the blanked title meanwhile. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	@Test
	public void pullReloadsNewsSocialAndComments() throws Exception {
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);
		// Drains the intents already started on the main screen, so the queue holds only what the
		// clicks below start.
		while (org.robolectric.Shadows.shadowOf(main).getNextStartedActivity() != null) { }

		pullAndCheck(main, R.id.social_ptr_layout, R.id.social_listview, "Social");
		AppHost.openSection(main, "News");
		pullAndCheck(main, R.id.news_ptr_layout, R.id.news_listview, "News");

		ListView news = (ListView) main.findViewById(R.id.news_listview);
		news.performItemClick(news.getChildAt(0), 0, 0);
		Activity details = AppHost.follow(main, 1000);
		AppHost.run(500);
		((View) details.findViewById(R.id.actionbar_comment_counter).getParent()).performClick();
		Activity comments = AppHost.follow(details, 1000);
		// Gives the comments 1500 ms to load before they are pulled.
		AppHost.run(1500);
		pullAndCheck(comments, R.id.comments_ptr_layout, R.id.comments_listview, "Comments");
	}

	/** J6, J7: a pull after the news failed to load, on a screen that the rows fit before their pictures load, asks for each page once. */
	@Test
	@Config(qualifiers = "h1000dp")
	public void aPullAfterTheBackendWasDownAsksForEachPageOnce() throws Exception {
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);
		TestBackend.close();
		try {
			AppHost.openSection(main, "News");
		} finally {
			TestBackend.reopen();
		}
		pull(main, R.id.news_ptr_layout);
		AppHost.run(2000);
		// Only the last two entries are checked, because how many row counts appear on the way
		// depends on how pages arrive after the pull.
		List<Object> seen = LoadMoreTest.scrollToEnd(main, R.id.news_listview);
		assertEquals(List.of(13, "No more news"), seen.subList(seen.size() - 2, seen.size()));
	}

	private static void pullAndCheck(Activity activity, int layoutId, int listId, String title) {
		ListView list = (ListView) activity.findViewById(listId);
		// The item object at position 0, compared by identity after the reload.
		Object first = list.getItemAtPosition(0);
		List<String> firstRow = AppHost.texts(list.getChildAt(0));
		pull(activity, layoutId);
		assertEquals("", activity.getActionBar().getTitle());
		View header = activity.findViewById(R.id.ptr_content);
		assertTrue(header.isShown());

		AppHost.run(2000);
		assertEquals(title, activity.getActionBar().getTitle());
		assertFalse(header.isShown());
		assertNotSame(first, list.getItemAtPosition(0));
		// New objects but the same first row texts: the reload brings back the same content.
		assertEquals(firstRow, AppHost.texts(list.getChildAt(0)));
		assertFalse(firstRow.isEmpty());
	}

	/** A finger drawn down the whole layout from its top. */
	private static void pull(Activity activity, int layoutId) {
		View layout = activity.findViewById(layoutId);
		long down = SystemClock.uptimeMillis();
		// The finger runs down the middle of the layout, starting 5 px below its top.
		float x = layout.getWidth() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 5, 0));
		// One move every 30 px, timed y ms after the down; a 600 px layout gets moves at 5, 35, …,
		// 575, which makes 20 moves.
		for (int y = 5; y <= layout.getHeight(); y += 30) {
			layout.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// Lifts at the bottom edge 1000 ms after the down.
		layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, layout.getHeight(), 0));
	}
}
