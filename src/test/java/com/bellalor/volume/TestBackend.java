package com.bellalor.volume;

import java.nio.file.Paths;

import backend.BackendServer;

/**
 * Starts the stand-in backend once for the whole test run and points the app's API base at it,
 * before any class that reads the base is loaded.
 */
public final class TestBackend {

	private static BackendServer server;

	private TestBackend() {}

	public static synchronized String apiUrl() throws Exception {
		if (System.getProperty("volume.api.url") == null) {
			server = BackendServer.start(0, Paths.get("stubs/backend/seed.json"));
			System.setProperty("volume.api.url", server.apiUrl());
		}
		return System.getProperty("volume.api.url");
	}

	/** A fresh backend holding only the seed's data, at the same address, for a test that needs state no other test changed. */
	public static synchronized void restart() throws Exception {
		apiUrl();
		if (server != null) {
			int port = server.port();
			server.stop();
			server = BackendServer.start(port, Paths.get("stubs/backend/seed.json"));
		}
	}
}
