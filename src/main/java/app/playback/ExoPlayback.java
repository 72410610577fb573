/*
 * Plays a single stream or local file with a SimpleExoPlayer and mirrors its state into the app's
 * media session and foreground-service notification. playUri releases any previous player, builds
 * a new one over a progressive media source, and starts it in the buffering state.
 * PlayerEventListener then maps the player's READY and ENDED reports to session states and
 * connects the equalizer to the player's audio session. Every state change goes through
 * updatePlaybackState, which builds a PlaybackStateCompat with the position and allowed actions,
 * sets it on the session, and starts, updates or stops the foreground notification. The most
 * recently constructed instance is kept in a static field.
 */
package app.playback;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Clock;

import app.equalizer.UserAgentSourceFactory;
import app.radio.core.playback.Playback;
import app.radio.core.playback.PlaybackListener;

import in.solravel.allgurbaniradio.MainActivity;
import in.solravel.allgurbaniradio.service.MusicService;

import java.io.IOException;

public final class ExoPlayback
    extends Playback {

  // Available actions per playback state, as PlaybackStateCompat action flags.
  private static final long ACTIONS_STOPPED = 3126L;
  private static final long ACTIONS_PAUSED = 3125L;
  private static final long ACTIONS_PLAYING = 3379L;
  /**
   * Used for every state without its own constant, such as the STATE_BUFFERING that playUri
   * publishes.
   */
  private static final long ACTIONS_DEFAULT = 3639L;

  /**
   * Reassigned by each constructor call, so it refers to the newest playback; PlayerActivity reads
   * the player from here.
   */
  public static ExoPlayback instance;
  /**
   * Zero until the player reports READY; reset to zero on construction and when playback ends.
   */
  public static int audioSessionId = 0;

  public final Context context;
  public PlaybackListener listener;

  /**
   * Last state passed to updatePlaybackState, as a PlaybackStateCompat STATE_ constant; seekTo
   * re-publishes it with the new position.
   */
  public int playbackState;

  /**
   * Built once per instance with a starting estimate of 1,000,000 bit/s and handed to stream
   * sources through createSourceFactory(true).
   */
  public final DefaultBandwidthMeter bandwidthMeter;

  /**
   * Null before the first playUri and after release(); isPlaying, pause and release check for
   * this.
   */
  public SimpleExoPlayer player = null;

  /**
   * Set to true only when a stopped state is published; this class never sets it back to false.
   */
  public boolean hasStarted;
  /**
   * Passed to the notification builder on each playing and paused update.
   */
  public MediaMetadataCompat metadata;
  public String streamUrl;
  public long playbackSequence = 1L;

  public ExoPlayback(Context context, PlaybackListener listener) {
    super(context);

    instance = this;
    audioSessionId = 0;
    this.bandwidthMeter = new DefaultBandwidthMeter.Builder(context).setInitialBitrateEstimate(1000000)
        .setSlidingWindowMaxWeight(2000).setClock(Clock.DEFAULT).build();

    // The application context is kept so the player and its sources do not hold an activity; the
    // bandwidth meter above is built from the original argument.
    this.context = context.getApplicationContext();
    this.listener = listener;
  }

  @Override
  public void setVolume(float volume) {
  }

  @Override
  public boolean isPlaying() {
    // Reports the intent to play, not audible output: it is already true while buffering after
    // playUri.
    return player != null && player.getPlayWhenReady();
  }

  @Override
  public void seekTo(long position) {
    // Seeks only for stations whose section is non-zero and ignores the call for section 0. player
    // is not null-checked, so this requires a prior playUri.
    if (MainActivity.currentStation.section != 0) {
      player.seekTo(player.getCurrentWindowIndex(), position);
      // Re-publishes the current state so the session and the notification carry the new position.
      updatePlaybackState(playbackState);
    }
  }

  @Override
  public void play() {
    Log.d("STRM", "hi in MPA");
    // Only publishes a playing state; the player's play-when-ready flag is left unchanged here,
    // and playUri is what sets it.
    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
  }

  /**
   * Creates the player for a station's stream, through createSourceFactory, or for a recording
   * file, through SourceProvider, and starts it.
   */
  public void playUri(Uri uri, boolean isFile) {
    // Releasing first keeps at most one player alive; calling again with the same URI restarts
    // from the beginning.
    release();
    streamUrl = uri.toString();
    player = new SimpleExoPlayer.Builder(context).build();
    player.addListener(new PlayerEventListener());
    // Files are read through a SourceProvider wrapping one FileDataSource; streams use
    // createSourceFactory with the bandwidth meter.
    DataSource.Factory factory = isFile ? new SourceProvider(this, new FileDataSource()) : createSourceFactory(true);
    player.setMediaSource(new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri)));
    player.prepare();
    // Playback starts once enough data is buffered, and the listener then publishes STATE_PLAYING
    // on READY.
    player.setPlayWhenReady(true);
    updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);
  }

  @Override
  public void pause() {
    if (player != null) {
      // The player is kept so playback can resume; the paused state is published even when no
      // player exists.
      player.setPlayWhenReady(false);
    }
    updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
  }

  @Override
  public void stop() {
    // Drops the player entirely, so playing again needs a new playUri; publishing STOPPED also
    // takes the service out of the foreground and stops it.
    release();
    updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
  }

  public final void release() {
    if (player != null) {
      player.release();

      player = null;
    }
  }

  /**
    All-in-one for setting the current playback state, and notifying our listeners.
   */
  public final void updatePlaybackState(int newState) {
    this.playbackState = newState;

    if (this.playbackState == PlaybackStateCompat.STATE_STOPPED) {
      hasStarted = true;
    }

    // Get the position if possible, otherwise just set it to 0.
    long position = 0;
    // Allow a seek to be performed, taking the latest seek position passed in as the current
    // position. If we're currently playing, reset the latest seek position so that it's not used
    // again.
    if (pendingSeekMs >= 0) {
      // Example: with pendingSeekMs at 30000, a paused update reports 30000 and keeps the value;
      // the next playing update also reports 30000 and then resets it to -1, so later updates read
      // the player's position.
      position = pendingSeekMs;
      if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
        pendingSeekMs = -1;
      }
    } else if (player != null) {
      // With no pending seek and no player, the position stays 0.
      position = player.getCurrentPosition();
    }

    final long actions;
    switch (newState) {
      case PlaybackStateCompat.STATE_STOPPED: {
        actions = ACTIONS_STOPPED;
        break;
      }
      case PlaybackStateCompat.STATE_PAUSED: {
        actions = ACTIONS_PAUSED;
        break;
      }
      case PlaybackStateCompat.STATE_PLAYING: {
        actions = ACTIONS_PLAYING;
        break;
      }
      default: {
        actions = ACTIONS_DEFAULT;
        break;
      }
    }

    // Speed is fixed at 1.0, and the elapsed-realtime timestamp lets session clients extrapolate
    // the position while playing.
    PlaybackStateCompat state = new PlaybackStateCompat.Builder().setState(newState, position, 1.0F,
        SystemClock.elapsedRealtime()).setActions(actions).build();

    // Update the media session and notify any listeners
    MusicService.MediaSessionHost mediaSessionHost = (MusicService.MediaSessionHost) listener;

    // The cast requires the listener given to the constructor to be a
    // MusicService.MediaSessionHost; any other listener type throws ClassCastException here.
    mediaSessionHost.service.mediaSession.setPlaybackState(state);

    int qState = state.getState();
    switch (qState) {
      case PlaybackStateCompat.STATE_PLAYING: {
        MusicService musicService = mediaSessionHost.service;
        // The notification is rebuilt on every playing update so it shows the latest metadata and
        // state.
        Notification notification = musicService.notificationHelper.buildNotification(metadata, state, musicService.sessionToken());
        // isForeground limits the service start to once per foreground period; from Android O a
        // service started this way must call startForeground soon afterwards, which the statement
        // after this block does.
        if (!musicService.isForeground) {
          Intent intent = new Intent(musicService, MusicService.class);
          if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            musicService.startForegroundService(intent);
          } else {
            musicService.startService(intent);
          }
          musicService.isForeground = true;
        }
        // The playing and paused branches use the same notification id, so the paused update
        // replaces this notification instead of adding a second one.
        musicService.startForeground(412, notification);
        break;
      }
      case PlaybackStateCompat.STATE_STOPPED: {
        MusicService musicService = mediaSessionHost.service;
        // Removes the notification and stops the service, and clears isForeground so the next
        // playing state starts the service again.
        musicService.stopForeground(true);
        musicService.stopSelf();
        musicService.isForeground = false;
        break;
      }
      case PlaybackStateCompat.STATE_PAUSED: {
        MusicService musicService = mediaSessionHost.service;
        // Passing false leaves the service out of the foreground but keeps its notification, and
        // the notify call below then swaps in the paused version.
        musicService.stopForeground(false);
        Notification notification = musicService.notificationHelper.buildNotification(metadata, state, musicService.sessionToken());
        musicService.notificationHelper.notificationManager.notify(412, notification);
        break;
      }
    }
  }

  /**
   * Position to report in place of the player's; -1 means no pending seek.
   */
  public int pendingSeekMs = -1;

  public final DataSource.Factory createSourceFactory(boolean useMeter) {
    // When useMeter is false, null is passed in place of the bandwidth meter.
    return new UserAgentSourceFactory("userAgent"
        , useMeter ? bandwidthMeter : null);
  }

  public final class PlayerEventListener implements Player.EventListener {

    private PlayerEventListener() {}

    @Override
    public void onRepeatModeChanged(int playbackState) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

      // Only READY and ENDED change the published state; BUFFERING and IDLE leave it as it is.
      switch (playbackState) {
        case Player.STATE_BUFFERING:
          break;
        case Player.STATE_ENDED:
          // Publishing STOPPED here also stops the foreground service and the service itself.
          updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
          audioSessionId = 0;
          break;
        case Player.STATE_READY:
          // READY with playWhenReady false means the player is paused, so the session gets PAUSED
          // instead of PLAYING.
          updatePlaybackState(playWhenReady ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED);
          // On ready, the player's audio session id is kept and handed to the equalizer; it is
          // reset to 0 when playback ends.
          audioSessionId = player.getAudioSessionId();
          // This runs on every READY report, and these include play and pause toggles, so
          // createEqualizer can be called repeatedly with the same id.
          MainActivity.equalizer.createEqualizer(audioSessionId);
          MainActivity.equalizer.applyEnabled();
          break;
        case Player.STATE_IDLE:
          break;
      }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
      // The getter in each case must match error.type: source an IOException, renderer an
      // Exception, unexpected a RuntimeException.
      switch (error.type) {
        case ExoPlaybackException.TYPE_RENDERER: {
          Assertions.checkState(error.type == ExoPlaybackException.TYPE_RENDERER);
          Exception cause = error.getRendererException();
          cause.getMessage();
          break;
        }
        case ExoPlaybackException.TYPE_SOURCE: {
          Assertions.checkState(error.type == ExoPlaybackException.TYPE_SOURCE);
          IOException cause = error.getSourceException();
          cause.getMessage();
          break;
        }
        case ExoPlaybackException.TYPE_UNEXPECTED: {
          Assertions.checkState(error.type == ExoPlaybackException.TYPE_UNEXPECTED);
          RuntimeException cause = error.getUnexpectedException();
          cause.getMessage();
          break;
        }
        default: {
          String errorString = ("Unknown: " + error);
          break;
        }
      }
    }

    @Override
    public void onSeekProcessed() {
    }
  }

  public class IdleRunnable implements Runnable {

    @Override
    public void run() {
    }
  }
}
