/*
 * Builds a notification from JSON carrying a "Notification" object for the base class and a
 * "MusicAlbum" object parsed into an Album, which provides the title and is serialized by
 * getObjectBytes.
 */
package com.bellalor.volume.objects;

import com.bellalor.volume.enums.NotificationType;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;
import com.bellalor.wil.VolumeApplication;

import java.io.IOException;

import org.json.JSONObject;

public class SongNotification extends Notification {

	private Album _album;
	
	@Override
	public NotificationType getType() {

		return NotificationType.SONG;
	}
	/**
	 * Returns a string descriptor for the song notification type
	 */
	@Override
	public String getTitle() {
		// Uses the first song's title, so the album must hold at least one song.
		return _album.getSongsArrayList().get(0).getTitle();
	}

	/**
	 * Returns the song notification type's content
	 */
	@Override
	public String getContent() {
		// Content is always the same resource string, regardless of any base message.
		return VolumeApplication.APPLICATION.getResources().getString(R.string.str_added_to_songs);
	}

	@Override
	public byte[] getObjectBytes() {
		byte[] data = null;
		try {
			data = Utilities.objectToByteArray(_album);
		} catch(IOException e) {
			// Ignore
		}
		return data;
	}
	
	public SongNotification(JSONObject jsonSongNotification) {
		super(jsonSongNotification.optJSONObject("Notification"));
		
		_album = new Album(jsonSongNotification.optJSONObject("MusicAlbum"));
	}

}
