/*
 * Opens the Videos section from the drawer and checks the titles of the first two rows in their
 * listed order. It then taps the second row and checks that the activity it starts loads that
 * video's page URL in custom_webview.
 */
package com.bellalor.volume.videos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.wil.R;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	/** J18: the videos section lists the videos; one tapped plays in its YouTube page inside the app. */
	@Test
	public void browseAndWatch() throws Exception {
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);
		AppHost.clickRow((ListView) main.findViewById(R.id.left_drawer_list), "Videos");
		AppHost.run(2000);
		assertEquals("Videos", main.getActionBar().getTitle());
		ListView list = (ListView) main.findViewById(R.id.videos_listview);
		// The first text of each row is the video's title; the order is checked row by row, not as
		// a set.
		assertEquals(Arrays.asList("Lowtide (Official Video)", "Foghorn (Live at Massey Hall)"),
				Arrays.asList(AppHost.texts(list.getChildAt(0)).get(0), AppHost.texts(list.getChildAt(1)).get(0)));

		AppHost.clickRow(list, "Foghorn (Live at Massey Hall)");
		Activity browser = AppHost.follow(main, 2000);
		assertEquals("http://www.youtube.com/watch?v=hLf0gHrN1bB",
				shadowOf((WebView) browser.findViewById(R.id.custom_webview)).getLastLoadedUrl());
	}
}
