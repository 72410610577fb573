package app.playback;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import b.t.w;

import c.b.a.a.a0;
import c.b.a.a.h0;
import c.b.a.a.j;
import c.b.a.a.r0.c0;
import c.b.a.a.r0.u;
import c.b.a.a.t0.h;
import c.b.a.a.v0.g;
import c.b.a.a.v0.l;
import c.b.a.a.w0.e;
import c.b.a.a.y;

import app.equalizer.UserAgentSourceFactory;
import app.radio.core.playback.Playback;
import app.radio.core.playback.PlaybackListener;

import in.solravel.allgurbaniradio.MainActivity;
import in.solravel.allgurbaniradio.service.MusicService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public final class ExoPlayback
    extends Playback {

  // Available actions per playback state, as PlaybackStateCompat action flags.
  private static final long ACTIONS_STOPPED = 3126L;
  private static final long ACTIONS_PAUSED = 3125L;
  private static final long ACTIONS_PLAYING = 3379L;
  private static final long ACTIONS_DEFAULT = 3639L;

  public static ExoPlayback instance;
  public static int lastPosition = 0;

  public final Context context;
  public PlaybackListener listener;

  public int playbackState;

  public final l bandwidthMeter;

  public h0 player = null;

  public boolean hasStarted;
  public MediaMetadataCompat metadata;
  public String streamUrl;
  public long playbackSequence = 1L;

  public ExoPlayback(Context context, PlaybackListener listener) {
    super(context);

    // Only the most recently constructed playback is reachable here; PlayerActivity reads
    // instance.player through it.
    instance = this;
    lastPosition = 0;
    this.bandwidthMeter = new l(1000000, 2000, e.a);

    this.context = context.getApplicationContext();
    this.listener = listener;
  }

  @Override
  public void setVolume(float volume) {
  }

  @Override
  public boolean isPlaying() {
    // Returns false while no player exists, including after release().
    return player != null && player.h();
  }

  @Override
  public void seekTo(long position) {
    // Seeking is skipped for section 0 stations, the only ones the record button acts on.
    // Otherwise player must be non-null here.
    if (MainActivity.currentStation.section != 0) {
      player.a(player.n(), (long) position);
      updatePlaybackState(playbackState);
    }
  }

  @Override
  public void play() {
    Log.d("STRM", "hi in MPA");
    // Only publishes PLAYING to the session; the player itself is not touched.
    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
  }

  /**
   * A second call does nothing, because player is cleared at the end of the first.
   */
  public final void release() {
    if (player != null) {
      player.c(false);
      player.n.a();
      player.c_4.s();

      TextureView textureView = player.t;
      if (textureView != null) {
        // The listener is cleared only if it is still the player's own; one set by someone else is
        // left in place and a warning is logged.
        if (textureView.getSurfaceTextureListener() != player.e_3) {
          c.b.a.a.w0.l.d("SimpleExoPlayer", "SurfaceTextureListener already unset or replaced.");
        } else {
          player.t.setSurfaceTextureListener(null);
        }
        player.t = null;
      }
      SurfaceHolder surfaceHolder = player.s;
      if (surfaceHolder != null) {
        surfaceHolder.removeCallback(player.e_3);
        player.s = null;
      }
      Surface surface = player.q;
      if (surface != null) {
        // The surface is released only when the r flag is set; the reference is dropped either
        // way.
        if (player.r) {
          surface.release();
        }
        player.q = null;
      }
      u mediaSource = player.B;
      if (mediaSource != null) {
        ((c.b.a.a.r0.l) mediaSource).a(player.m);
        player.B = null;
      }

      ((l) player.l_2).a.a(player.m);

      Collections.emptyList();

      // Cleared last so isPlaying() reports false from here on.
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
      position = pendingSeekMs;
      if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
        pendingSeekMs = -1;
      }
    } else if (player != null) {
      // Player position is used only when no seek is pending; with neither, the position stays 0.
      position = player.o();
    }

    ArrayList<PlaybackStateCompat.CustomAction> extras = new ArrayList<>();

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

    // The position is stamped with elapsedRealtime at speed 1.0 so clients can project it forward;
    // the custom action list is always empty.
    PlaybackStateCompat state = new PlaybackStateCompat(newState, position, 0L, 1.0F, actions, 0,
        null, SystemClock.elapsedRealtime(), extras, -1L, null);

    // Update the media session and notify any listeners
    MusicService.MediaSessionHost mediaSessionHost = (MusicService.MediaSessionHost) listener;

    mediaSessionHost.service.mediaSession.a_5.a(state);

    int qState = state.f();
    // States other than playing, stopped and paused leave the service and notification unchanged.
    switch (qState) {
      case PlaybackStateCompat.STATE_PLAYING: {
        MusicService musicService = mediaSessionHost.notifier.host.service;
        Notification notification = musicService.notificationHelper.buildNotification(((ExoPlayback) musicService.playback).metadata, state, musicService.sessionToken());
        // isForeground keeps the service from being restarted on every PLAYING update. On O and
        // later, startForeground below must follow startForegroundService.
        if (!musicService.isForeground) {
          Intent intent = new Intent(musicService, MusicService.class);
          if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            musicService.startForegroundService(intent);
          } else {
            musicService.startService(intent);
          }
          mediaSessionHost.notifier.host.service.isForeground = true;
        }
        // Id 412 is shared with the paused branch, so the paused notify replaces this notification
        // instead of adding one.
        musicService.startForeground(412, notification);
        break;
      }
      case PlaybackStateCompat.STATE_STOPPED: {
        MusicService musicService = mediaSessionHost.notifier.host.service;
        // true removes the notification; the paused branch passes false so it stays up.
        musicService.stopForeground(true);
        musicService.stopSelf();
        musicService.isForeground = false;
        break;
      }
      case PlaybackStateCompat.STATE_PAUSED: {
        MusicService musicService = mediaSessionHost.notifier.host.service;
        musicService.stopForeground(false);
        Notification notification = musicService.notificationHelper.buildNotification(((ExoPlayback) musicService.playback).metadata, state, musicService.sessionToken());
        musicService.notificationHelper.notificationManager.notify(412, notification);
        break;
      }
    }
  }

  /**
   * -1 means no pending seek; any value of 0 or more overrides the player position in
   * updatePlaybackState.
   */
  public int pendingSeekMs = -1;

  public final g.a_2 createSourceFactory(boolean useMeter) {
    // With useMeter false the factory gets a null meter.
    return new UserAgentSourceFactory("userAgent"
        , useMeter ? bandwidthMeter : null);
  }

  public final class PlayerEventListener implements a0.b_2 {

    private PlayerEventListener() {}

    @Override
    public void a(int playbackState) {
    }

    @Override
    public void b(int reason) {
    }

    @Override
    public void b(boolean shuffleModeEnabled) {
    }

    @Override
    public void a(boolean isLoading) {
    }

    @Override
    public void a(y parameters) {
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {

      switch (playbackState) {
        case 2: // buffering
          break;
        case 4: // ended
          updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
          lastPosition = 0;
          break;
        case 3: // ready
          updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
          // On ready, player.y is kept in lastPosition and handed to the equalizer as its audio
          // session id; it is reset to 0 when playback ends.
          lastPosition = player.y;
          MainActivity.equalizer.setAudioSessionId(lastPosition);
          MainActivity.equalizer.refresh();
          break;
        case 1: // idle
          break;
      }
    }

    @Override
    public void a(c0 trackGroups, h trackSelections) {
    }

    @Override
    public void a(j error) {
      // The cast in each case must match error.b: 0 an IOException, 1 an Exception, 2 a
      // RuntimeException.
      switch (error.b) {
        case 1: { // renderer error
          w.b(error.b == 1);
          Exception cause = (Exception) error.c;
          cause.getMessage();
          break;
        }
        case 0: { // source error
          w.b(error.b == 0);
          IOException cause = (IOException) error.c;
          cause.getMessage();
          break;
        }
        case 2: { // unexpected error
          w.b(error.b == 2);
          RuntimeException cause = (RuntimeException) error.c;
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
    public void a() {
    }
  }

  public class IdleRunnable implements Runnable {

    @Override
    public void run() {
    }
  }
}
