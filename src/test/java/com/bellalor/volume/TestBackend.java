package com.bellalor.volume;

import java.nio.file.Paths;

import backend.BackendServer;

/**
 * Starts the stand-in backend once for the whole test run and points the app's API base, the
 * Facebook pictures and the Twitter and Rdio services at it, before any class that reads them is
 * loaded.
 */
public final class TestBackend {

	private static BackendServer server;

	private TestBackend() {}

	public static synchronized String apiUrl() throws Exception {
		if (System.getProperty("volume.api.url") == null) {
			server = BackendServer.start(0, Paths.get("stubs/backend/seed.json"));
			String base = server.apiUrl().replace("/api", "");
			System.setProperty("volume.api.url", server.apiUrl());
			System.setProperty("facebook.graph.url", base + "/graph");
			System.setProperty("twitter.api.url", base + "/twitter");
			System.setProperty("rdio.api.url", base + "/rdio");
			System.setProperty("rdio.web.url", base + "/rdio");
		}
		return System.getProperty("volume.api.url");
	}
}
