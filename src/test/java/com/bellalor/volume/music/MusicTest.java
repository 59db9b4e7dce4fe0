package com.bellalor.volume.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.activities.AlbumDetailsResumeActivity;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.managers.PlayerManager;
import com.bellalor.wil.R;

/**
 * Music: albums, an album's tracks, previews played from the album and from the now-playing bar
 * of other screens, and buying a song. A phone tall enough to show a whole album.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MusicTest {

	private static Activity openAlbum(MainActivity main, String name) {
		AppHost.clickRow((ListView) main.findViewById(R.id.albums_listview), name);
		return AppHost.follow(main, 5000);
	}

	private static void tapSong(Activity album, int index, int button) {
		((ListView) album.findViewById(R.id.songs_listview)).getChildAt(index + 1).findViewById(button).performClick();
		PlayerHost.play(1000);
	}

	private static void tap(Activity activity, int button) {
		activity.findViewById(button).performClick();
		PlayerHost.play(1000);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static MainActivity openMusic() {
		MainActivity main = AppHost.start(null);
		AppHost.clickRow((ListView) main.findViewById(R.id.left_drawer_list), "Music");
		AppHost.run(2000);
		return main;
	}

	/** J12 albums, J13 the tracks, J14 a preview played, paused, resumed, skipped and stopped, J16 buying a song. */
	@Test
	public void albumsTracksPreviewAndBuy() throws Exception {
		AppHost.newProcess();
		PlayerHost.preview(30000, "3011", "3012", "3013", "3014", "3015");
		MainActivity main = openMusic();
		assertEquals("Music", main.getActionBar().getTitle());
		assertEquals(Arrays.asList("Lowtide", "2025 · 5 songs", "Lanterns on the Water", "2022 · 4 songs"),
				AppHost.texts(main.findViewById(R.id.albums_listview)));

		Activity album = openAlbum(main, "Lowtide");
		assertEquals(Arrays.asList("Lowtide", "Buy", "Foghorn", "Buy", "Breakwater", "Buy", "Salt on the Window", "Buy", "Last Ferry", "Buy"),
				AppHost.texts(album.findViewById(R.id.songs_listview)));

		tapSong(album, 0, R.id.songs_play_pause_button);
		assertEquals(View.VISIBLE, album.findViewById(R.id.header_album_player_layout).getVisibility());
		assertEquals("Lowtide", text(album, R.id.header_album_song_title));
		assertEquals("0:30", text(album, R.id.header_album_duration));
		String elapsed = text(album, R.id.header_album_elapsed);
		assertNotEquals("0:00", elapsed);

		tap(album, R.id.header_album_play_pause_button);
		PlayerHost.play(2000);
		assertEquals(elapsed, text(album, R.id.header_album_elapsed));
		tap(album, R.id.header_album_play_pause_button);
		PlayerHost.play(2000);
		assertNotEquals(elapsed, text(album, R.id.header_album_elapsed));

		tap(album, R.id.header_album_next_button);
		assertEquals("Foghorn", text(album, R.id.header_album_song_title));
		tap(album, R.id.header_album_previous_button);
		assertEquals("Lowtide", text(album, R.id.header_album_song_title));
		tap(album, R.id.header_album_stop_button);
		assertEquals(View.INVISIBLE, album.findViewById(R.id.header_album_player_layout).getVisibility());
		assertFalse(PlayerHost.serviceRunning());

		tapSong(album, 2, R.id.songs_purchase_button);
		Activity store = AppHost.follow(album, 2000);
		assertEquals("https://store.example.com/us/track/3013",
				shadowOf((WebView) store.findViewById(R.id.custom_webview)).getLastLoadedUrl());
	}

	/** J15: the now-playing bar on the main screen and on another album, its play/pause and its maximize. */
	@Test
	public void nowPlayingBarAndMaximize() throws Exception {
		AppHost.newProcess();
		PlayerHost.preview(30000, "3011", "3012", "3013", "3014", "3015");
		MainActivity main = openMusic();
		Activity album = openAlbum(main, "Lowtide");
		AppHost.controller(main).pause().stop();
		tapSong(album, 1, R.id.songs_play_pause_button);

		// Back to the main screen: the bar shows the song playing.
		album.finish();
		AppHost.controller(album).pause();
		AppHost.controller(main).restart().resume();
		AppHost.controller(album).stop().destroy();
		PlayerHost.play(500);
		assertFalse(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment).isHidden());
		assertTrue(main.isShowingNowPlaying());
		assertEquals("Foghorn", text(main, R.id.now_playing_song));
		assertEquals("Lowtide", text(main, R.id.now_playing_album));

		// Another album shows the bar too; its play/pause pauses and resumes the song.
		Activity other = openAlbum(main, "Lanterns on the Water");
		AppHost.controller(main).pause().stop();
		assertFalse(((FragmentActivity) other).getSupportFragmentManager().findFragmentById(R.id.fragment_now_playing).isHidden());
		tap(other, R.id.now_playing_play_pause);
		long paused = PlayerManager.getInstance().getElapsed();
		PlayerHost.play(2000);
		assertEquals(paused, PlayerManager.getInstance().getElapsed());
		tap(other, R.id.now_playing_play_pause);
		PlayerHost.play(2000);
		assertTrue(PlayerManager.getInstance().getElapsed() > paused);

		// Maximize goes back to the album playing, with its player showing.
		other.findViewById(R.id.now_playing_maximize).performClick();
		Activity resumed = AppHost.follow(other, 2000);
		AppHost.controller(other).pause().stop();
		assertTrue(resumed instanceof AlbumDetailsResumeActivity);
		assertEquals(View.VISIBLE, resumed.findViewById(R.id.header_album_player_layout).getVisibility());
		assertEquals("Foghorn", text(resumed, R.id.header_album_song_title));

		// Stopped there, the bar is gone when the other album shows again.
		tap(resumed, R.id.header_album_stop_button);
		resumed.finish();
		AppHost.controller(resumed).pause();
		AppHost.controller(other).restart().resume();
		assertTrue(((FragmentActivity) other).getSupportFragmentManager().findFragmentById(R.id.fragment_now_playing).isHidden());
	}

	/**
	 * The player's rules: previous on the first song plays it again from its start, next and
	 * previous keep a pause, a song that ends is followed by the next, the album's end and next on
	 * the last song stop playback, and a preview that cannot play stops it too.
	 */
	@Test
	public void playerRules() throws Exception {
		AppHost.newProcess();
		PlayerHost.preview(30000, "3021", "3022");
		PlayerHost.preview(3000, "3023", "3024");
		MainActivity main = openMusic();
		Activity album = openAlbum(main, "Lanterns on the Water");
		View player = album.findViewById(R.id.header_album_player_layout);
		PlayerManager manager = PlayerManager.getInstance();

		tapSong(album, 0, R.id.songs_play_pause_button);
		PlayerHost.play(5000);
		long elapsed = manager.getElapsed();
		tap(album, R.id.header_album_previous_button);
		assertEquals("Lanterns", text(album, R.id.header_album_song_title));
		assertTrue(manager.getElapsed() < elapsed);

		tap(album, R.id.header_album_play_pause_button);
		tap(album, R.id.header_album_next_button);
		PlayerHost.play(2000);
		assertEquals("North Shore", text(album, R.id.header_album_song_title));
		assertTrue(manager.isPaused());
		assertEquals(0, manager.getElapsed());
		tap(album, R.id.header_album_play_pause_button);
		assertTrue(manager.getElapsed() > 0);

		tapSong(album, 2, R.id.songs_play_pause_button);
		PlayerHost.play(3000);
		assertEquals("Long Way Round", text(album, R.id.header_album_song_title));
		PlayerHost.play(3000);
		assertEquals(View.INVISIBLE, player.getVisibility());
		assertFalse(manager.isPlaying());

		tapSong(album, 3, R.id.songs_play_pause_button);
		tap(album, R.id.header_album_next_button);
		assertEquals(View.INVISIBLE, player.getVisibility());
		assertFalse(PlayerHost.serviceRunning());

		PlayerHost.unplayable("3021");
		tapSong(album, 0, R.id.songs_play_pause_button);
		assertEquals(View.INVISIBLE, player.getVisibility());
		assertFalse(manager.isPlaying());
	}

	/** J14, J15: a screen closed while a song plays hears no more of it, so the album's end stops playback quietly. */
	@Test
	public void closedScreensHearNoMoreOfThePlayback() throws Exception {
		AppHost.newProcess();
		PlayerHost.preview(3000, "3023", "3024");
		MainActivity main = openMusic();

		// The album plays its last song and is closed while no other screen shows.
		Activity album = openAlbum(main, "Lanterns on the Water");
		AppHost.controller(main).pause().stop();
		tapSong(album, 3, R.id.songs_play_pause_button);
		album.finish();
		AppHost.controller(album).pause().stop().destroy();
		PlayerHost.play(4000);
		assertFalse(PlayerManager.getInstance().isPlaying());

		// Again, now with another album's now-playing bar showing the song when it is closed.
		AppHost.controller(main).restart().resume();
		album = openAlbum(main, "Lanterns on the Water");
		AppHost.controller(main).pause().stop();
		tapSong(album, 3, R.id.songs_play_pause_button);
		album.finish();
		AppHost.controller(album).pause();
		AppHost.controller(main).restart().resume();
		AppHost.controller(album).stop().destroy();
		Activity other = openAlbum(main, "Lowtide");
		AppHost.controller(main).pause().stop();
		assertFalse(((FragmentActivity) other).getSupportFragmentManager().findFragmentById(R.id.fragment_now_playing).isHidden());
		other.finish();
		AppHost.controller(other).pause().stop().destroy();
		PlayerHost.play(4000);
		assertFalse(PlayerManager.getInstance().isPlaying());
	}
}
