/*
 * Drives the DataManager singleton directly rather than through screens. One listener is
 * registered for news, social and notifications, and each answer is recorded as a request type
 * plus cache or server, or as an error, in _answers. ask runs one request and pumps AppHost.run in
 * 20 ms steps until a new answer appears or 5 s pass, then returns the first new answer or "none".
 * Cache ages are moved on by idling the main looper, which advances the device clock that the
 * managers read.
 */
package com.bellalor.volume.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.os.Looper;
import android.os.SystemClock;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.enums.RequestType;
import com.bellalor.volume.interfaces.DataListener;
import com.bellalor.volume.network.APIRequest;
import com.bellalor.volume.objects.Social;

/**
 * DataManager's cache and its expiry, a notification group's cache, and its paging. The managers
 * run on the device's clock, which the test moves on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bellalor.volume.managers")
public class DataManagerTest {

	/**
	 * Shared by all listener callbacks; ask reads only the first entry added after its request.
	 */
	private final List<String> _answers = new ArrayList<String>();
	private DataManager _data;

	@Before
	public void start() throws Exception {
		AppHost.newProcess();
		// The device clock starts from the host's current time; the idleFor calls below move it
		// forward.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		_data = DataManager.getInstance();
		// The band id is set before any request is made.
		_data.setBandId(12);
		DataListener listener = new DataListener() {
			public void onDataRetrieved(DataType type, APIRequest request, boolean fromCache) {
				_answers.add(request.getType() + (fromCache ? " cache" : " server"));
			}
			public void onDataRetrievalError(DataType type, APIRequest request, APICommunicatorStatus error) {
				_answers.add("error " + error);
			}
		};
		// The same listener for all three data types, so every answer lands in the one list.
		_data.registerNewsDataListener(listener);
		_data.registerSocialDataListener(listener);
		_data.registerNotificationsDataListener(listener);
	}

	/** The first answer to the request: from the cache, from the server, an error, or none. */
	private String ask(Runnable request) {
		int before = _answers.size();
		request.run();
		long end = System.currentTimeMillis() + 5000;
		while (_answers.size() == before && System.currentTimeMillis() < end) AppHost.run(20);
		// "none" shows that no request went out, or that no answer came back within the deadline.
		return _answers.size() == before ? "none" : _answers.get(before);
	}

	@Test
	public void newsIsServedFromTheCacheForTwoMinutesAndRefreshSkipsIt() {
		assertEquals("INITIAL server", ask(() -> _data.requestNewsData(RequestType.INITIAL, 320)));
		Object first = _data.getNewsData();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		// At 100 s the news is still fresh, and the very same object is returned.
		assertEquals("INITIAL cache", ask(() -> _data.requestNewsData(RequestType.INITIAL, 320)));
		assertSame(first, _data.getNewsData());

		// REFRESH skips the cache and replaces the data while it is still fresh.
		assertEquals("REFRESH server", ask(() -> _data.requestNewsData(RequestType.REFRESH, 320)));
		Object refreshed = _data.getNewsData();
		assertNotSame(first, refreshed);

		// That is 121 s after the refresh, so the two-minute limit counts from the last server
		// answer, not the first one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals("INITIAL server", ask(() -> _data.requestNewsData(RequestType.INITIAL, 320)));
		assertNotSame(refreshed, _data.getNewsData());
	}

	@Test
	public void aNotificationGroupIsServedFromTheCacheForItselfOnly() {
		assertEquals("INITIAL server", ask(() -> _data.requestNotificationsData(RequestType.INITIAL, "81", 320)));
		assertEquals("INITIAL cache", ask(() -> _data.requestNotificationsData(RequestType.INITIAL, "81", 320)));
		// A different group is not served from the cache; afterwards the data holds one
		// notification, so group 82's answer does not add to group 81's.
		assertEquals("INITIAL server", ask(() -> _data.requestNotificationsData(RequestType.INITIAL, "82", 320)));
		assertEquals(1, _data.getNotificationsData().getNotificationsArrayList().size());
	}

	@Test
	public void moreAsksForTheNextPageUntilAnEmptyOneThenForNothing() {
		ask(() -> _data.requestNewsData(RequestType.INITIAL, 320));
		int[] sizes = new int[3];
		// Sizes are taken before each MORE: 5, 10 and then 13, so the third page adds nothing and
		// hasMore turns false.
		for (int i = 0; i < 3; i++) {
			sizes[i] = _data.getNewsData().getNewsArrayList().size();
			assertEquals("MORE server", ask(() -> _data.requestNewsData(RequestType.MORE, 320)));
		}
		assertEquals("[5, 10, 13]", java.util.Arrays.toString(sizes));
		assertEquals(13, _data.getNewsData().getNewsArrayList().size());
		assertFalse(_data.getNewsData().hasMore());
		// With hasMore false, a further MORE sends nothing, so no answer comes.
		assertEquals("none", ask(() -> _data.requestNewsData(RequestType.MORE, 320)));

		ask(() -> _data.requestSocialData(RequestType.INITIAL));
		while (_data.getSocialData().hasMore()) {
			assertEquals("MORE server", ask(() -> _data.requestSocialData(RequestType.MORE)));
		}
		HashSet<String> ids = new HashSet<String>();
		long last = Long.MAX_VALUE;
		// Tweet ids must be unique and strictly falling as numbers, so pages neither repeat nor
		// reorder tweets.
		for (Social tweet : _data.getSocialData().getSocialArrayList()) {
			assertTrue(ids.add(tweet.getIdString()));
			assertTrue(Long.parseLong(tweet.getIdString()) < last);
			last = Long.parseLong(tweet.getIdString());
		}
		// More than five means at least one page was added after the first.
		assertTrue(ids.size() > 5);
		assertEquals("none", ask(() -> _data.requestSocialData(RequestType.MORE)));
	}
}
