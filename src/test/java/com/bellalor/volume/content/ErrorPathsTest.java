/*
 * Starts the app, then closes TestBackend before each test so that sections load with no server,
 * and reopens it after each test. One test checks the empty texts and hidden progress bars of
 * news, bio and notifications. The other binds its own HttpServer to the backend's port, answering
 * every path with an HTML 502 page, and checks that news still falls back to its empty text.
 */
package com.bellalor.volume.content;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.TestBackend;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.wil.R;
import com.sun.net.httpserver.HttpServer;
import com.urbanairship.push.PushManager;

/** The screens' errors: with no network, and with a body that is no JSON (an HTML error page). */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest {

	private MainActivity _main;
	private HttpServer _proxy;

	@Before
	public void start() throws Exception {
		AppHost.newProcess();
		_main = AppHost.start(null);
		// Closed after the start, so the start itself runs against the live backend.
		TestBackend.close();
	}

	@After
	public void reopen() throws Exception {
		if (_proxy != null) _proxy.stop(0);
		TestBackend.reopen();
	}

	/**
	 * Requires the view to be visible and to show exactly this text.
	 */
	private void assertShown(int id, String text) {
		TextView view = (TextView) _main.findViewById(id);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(text, view.getText().toString());
	}

	@Test
	public void withNoNetworkNewsBioAndNotificationsShowTheirEmptyTexts() {
		AppHost.openSection(_main, "News");
		assertShown(R.id.news_empty_text, "No news yet");
		assertEquals(View.GONE, _main.findViewById(R.id.news_progressbar).getVisibility());
		AppHost.openSection(_main, "Bio");
		assertShown(R.id.bio_empty_text, "No biography yet");

		// A notification-group push opens the notifications section, which must also fall back to
		// its empty text after 1000 ms.
		Bundle push = new Bundle();
		push.putString("notification_group_id", "81");
		PushManager.shared().deliverNotificationOpened(push, "News from the band");
		AppHost.run(1000);
		assertShown(R.id.notifications_empty_text, "No notifications");
		assertEquals(View.GONE, _main.findViewById(R.id.notifications_progressbar).getVisibility());
	}

	@Test
	public void anHtmlErrorPageInsteadOfJsonShowsTheEmptyText() throws Exception {
		// Same host and port as the API URL, which is free once the backend is closed.
		_proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(TestBackend.apiUrl()).getPort()), 0);
		_proxy.createContext("/", exchange -> {
			byte[] page = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			// Status 502 with a fixed-length body, written whole before the exchange is closed.
			exchange.sendResponseHeaders(502, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		_proxy.start();
		AppHost.openSection(_main, "News");
		assertShown(R.id.news_empty_text, "No news yet");
	}
}
