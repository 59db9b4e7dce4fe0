package com.bellalor.volume.objects;

import com.bellalor.volume.enums.NotificationType;
import com.bellalor.wil.R;
import com.bellalor.wil.VolumeApplication;

import org.json.JSONObject;

public class VideoNotification extends Notification {

	private Video _video;
	
	public Video getVideo() { return _video; }
	
	@Override
	public NotificationType getType() {

		return NotificationType.VIDEO;
	}
	
	/**
	 * Returns the video title
	 */
	@Override
	public String getTitle() {
		return _video.getTitle();
	}

	/**
	 * Returns the video notification type's content
	 */
	@Override
	public String getContent() {
		// A message from the server takes precedence over the default text.
		if(super.getMessage() != null) {
			return super.getMessage();
		}
		return VolumeApplication.APPLICATION.getResources().getString(R.string.str_added_to_videos);
	}

	/**
	 * Always null: Video is not Serializable, so the video is handed on through getVideo.
	 */
	@Override
	public byte[] getObjectBytes() {
		return null;
	}
	
	public VideoNotification(JSONObject jsonVideoNotification) {
		// The payload holds sibling "Notification", "Video" and optional "YoutubeAccount" objects,
		// and "Video" must be an object.
		super(jsonVideoNotification.optJSONObject("Notification"));
		
		JSONObject jsonAccount = jsonVideoNotification.optJSONObject("YoutubeAccount");
		_video = new Video(jsonAccount != null ? new YoutubeAccount(jsonAccount) : null, jsonVideoNotification.optJSONObject("Video"));
	}

}
