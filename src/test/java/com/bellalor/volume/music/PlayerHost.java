package com.bellalor.volume.music;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.os.Looper;

import com.bellalor.volume.TestBackend;
import com.bellalor.volume.services.StreamingAudioService;

/**
 * Plays the system's part in playback: delivers the app's service starts and stops to
 * StreamingAudioService, and has the host's media player know the previews the backend serves.
 */
final class PlayerHost {

	private static ServiceController<StreamingAudioService> service;

	private PlayerHost() {}

	/** The media player can stream these songs' previews, each lasting the given time. */
	static void preview(int millis, String... songIds) throws Exception {
		for (String id : songIds) {
			ShadowMediaPlayer.addMediaInfo(source(id), new ShadowMediaPlayer.MediaInfo(millis, 100));
		}
	}

	/** The media player cannot stream this song's preview. */
	static void unplayable(String songId) throws Exception {
		ShadowMediaPlayer.addException(source(songId), new IOException("unplayable"));
	}

	private static DataSource source(String songId) throws Exception {
		return DataSource.toDataSource(TestBackend.apiUrl().replace("/api", "/media/song-" + songId + ".wav"));
	}

	/** True while the app's streaming service runs. */
	static boolean serviceRunning() {
		return service != null;
	}

	/** Lets the given time of playback pass, delivering the service commands the app sends. */
	static void play(long millis) {
		if (service != null && service.get().getApplication() != RuntimeEnvironment.getApplication()) service = null;
		for (long t = 0; t <= millis; t += 100) {
			ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
			if (app.getNextStoppedService() != null && service != null) {
				service.destroy();
				service = null;
			}
			Intent intent;
			while ((intent = app.getNextStartedService()) != null) {
				if (service == null) service = Robolectric.buildService(StreamingAudioService.class, intent).create();
				service.withIntent(intent).startCommand(0, 1);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
