/*
 * Abstract player that MusicService drives. The service's onPlay enables playWhenReady on the
 * concrete player before calling play, and onPause and onStop map straight to pause and stop.
 */
package app.radio.core.playback;

import android.content.Context;

/**
 * What MusicService asks of a player: start, pause, stop, seek and volume.
 */
public abstract class Playback {

    public Playback(Context context) {
    }

    public abstract void setVolume(float volume);

    public abstract boolean isPlaying();

    public abstract void seekTo(long position);

    public abstract void play();

    public abstract void pause();

    public abstract void stop();
}
