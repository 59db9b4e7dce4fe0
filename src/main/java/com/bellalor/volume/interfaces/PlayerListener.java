package com.bellalor.volume.interfaces;

/**
 * Times are in milliseconds; a duration of 0 means unknown.
 */
public interface PlayerListener {

	public void onPlaybackStarted(int index, long duration);
	public void onPlaybackPaused(int index);
	public void onPlaybackResumed(int index);
	public void onPlaybackStopped();
	public void onPlaybackCompleted(int index);
	public void onPlaybackElapsed(long elapsed);
	public void onPlaybackError(int index);

}
