package com.bellalor.volume.lists;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.TestBackend;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.wil.R;

/** J7: scrolling to a list's footer appends the next page, until the footer says there is no more. */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreTest {

	@Test
	public void scrollingAppendsPagesUntilNoMore() throws Exception {
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);

		assertEquals(List.of(5, 9, "No more tweets"), scrollToEnd(main, R.id.social_listview));
		main.findViewById(R.id.social_bands_twitter).performClick();
		AppHost.run(500);
		assertEquals(List.of(5, 7, "No more tweets"), scrollToEnd(main, R.id.social_listview));
		AppHost.openSection(main, "News");
		assertEquals(List.of(5, 10, 13, "No more news"), scrollToEnd(main, R.id.news_listview));
		AppHost.openSection(main, "Tour");
		assertEquals(List.of(5, 8, "No more events"), scrollToEnd(main, R.id.events_listview));
		AppHost.openSection(main, "Videos");
		assertEquals(List.of(5, 7, "No more videos"), scrollToEnd(main, R.id.videos_listview));
	}

	/** A next page that fails to load, the backend being down, is asked for again on a later scroll. */
	@Test
	public void aFailedNextPageIsAskedForAgain() throws Exception {
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);
		TestBackend.close();
		try {
			assertEquals(List.of(5, "Loading more…"), scrollToEnd(main, R.id.social_listview));
		} finally {
			TestBackend.reopen();
		}
		assertEquals(List.of(5, 9, "No more tweets"), scrollToEnd(main, R.id.social_listview));

		AppHost.openSection(main, "News");
		TestBackend.close();
		try {
			assertEquals(List.of(5, "Loading more…"), scrollToEnd(main, R.id.news_listview));
		} finally {
			TestBackend.reopen();
		}
		assertEquals(List.of(5, 10, 13, "No more news"), scrollToEnd(main, R.id.news_listview));
	}

	/** On a tall screen the first news rows fit before their pictures load; the backend's next pages still come. */
	@Test
	@Config(qualifiers = "h1000dp")
	public void aFirstNewsPageThatFitsStillPages() throws Exception {
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);
		AppHost.openSection(main, "News");
		List<Object> seen = scrollToEnd(main, R.id.news_listview);
		assertEquals(List.of(13, "No more news"), seen.subList(seen.size() - 2, seen.size()));
	}

	/** The list's row counts as the user keeps scrolling down, then what its footer says once it stops growing. */
	static List<Object> scrollToEnd(MainActivity main, int listId) {
		ListView list = (ListView) main.findViewById(listId);
		TextView footer = (TextView) list.findViewById(android.R.id.text1);
		List<Object> seen = new ArrayList<Object>();
		seen.add(rows(list));
		for (int i = 0; i < 8 && footer.getText().toString().startsWith("Loading"); i++) {
			list.setSelection(rows(list) - 1);
			AppHost.run(300);
			if (!seen.contains(rows(list))) seen.add(rows(list));
		}
		seen.add(footer.getText().toString());
		return seen;
	}

	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}
}
