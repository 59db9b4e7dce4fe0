package com.bellalor.volume;

import java.nio.file.Path;
import java.nio.file.Paths;

import backend.BackendServer;

/**
 * Starts the stand-in backend once for the whole test run and points the app's API base, the
 * Facebook pictures and the Twitter and Rdio services at it, before any class that reads them is
 * loaded. The running server is kept in the system properties, so that test classes run in another
 * Robolectric sandbox (another copy of this class) can close it too.
 */
public final class TestBackend {

	private static final String SERVER = "volume.test.backend";

	private TestBackend() {}

	public static synchronized String apiUrl() throws Exception {
		if (System.getProperty("volume.api.url") == null) {
			BackendServer server = BackendServer.start(0, Paths.get("stubs/backend/seed.json"));
			String base = "http://127.0.0.1:" + server.port();
			System.getProperties().put(SERVER, server);
			System.setProperty("volume.api.url", server.apiUrl());
			System.setProperty("facebook.graph.url", base + "/graph");
			System.setProperty("twitter.api.url", base + "/twitter");
			System.setProperty("rdio.api.url", base + "/rdio");
			System.setProperty("rdio.web.url", base + "/rdio");
		}
		return System.getProperty("volume.api.url");
	}

	/** Closes the backend's port, as a server that is down, until reopen(). */
	public static synchronized void close() throws Exception {
		apiUrl();
		Object server = System.getProperties().get(SERVER);
		server.getClass().getMethod("stop").invoke(server);
	}

	/** Serves again on the same port, from the seed. */
	public static synchronized void reopen() throws Exception {
		reopen(Paths.get("stubs/backend/seed.json"));
	}

	/** Serves again on the same port, from the given seed file. */
	public static synchronized void reopen(Path seed) throws Exception {
		System.getProperties().put(SERVER, BackendServer.start(java.net.URI.create(apiUrl()).getPort(), seed));
	}
}
