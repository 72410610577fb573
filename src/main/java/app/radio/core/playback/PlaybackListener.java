package app.radio.core.playback;

/**
 * The side that a Playback reports its state to: MusicService.MediaSessionHost.
 */
public interface PlaybackListener {
}
