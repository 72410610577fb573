/*
 * Hosts the media session and drives ExoPlayback for the app's browser client. Session callbacks
 * change listCode and position, then call playItem. playItem builds MainActivity.currentStation,
 * publishes it with updateMetadata, and only then gives its URI to the player. The lists it
 * indexes (stationsFiltered and recordings) and the current station are static fields of
 * MainActivity, shared with the screen. playItem indexes those lists directly, so callers must
 * pass an index inside the chosen list.
 */
package in.solravel.allgurbaniradio.service;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import app.equalizer.MenuEntry;
import app.equalizer.Station;
import app.equalizer.StationInfoTask;
import app.playback.ExoPlayback;
import app.radio.core.StationEntry;
import app.radio.core.playback.Playback;
import app.radio.core.playback.PlaybackListener;

import in.solravel.allgurbaniradio.MainActivity;
import in.solravel.allgurbaniradio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays stations and recordings for the app's media browser client. Transport codes sent through
 * skipToQueueItem: -1 selects the station list and -7 the recordings list, a following n plays
 * entry n of that list, and -2 republishes the current station's metadata.
 */
public class MusicService extends MediaBrowserServiceCompat {
    public MediaSessionCompat mediaSession;
    public Playback playback;
    public boolean isForeground = false;
    public NotificationHelper notificationHelper;
    /**
     * Grows with every onAddQueueItem and is never cleared here, so a client that reconnects adds
     * its items again.
     */
    public final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
    /**
     * -1 means the station list and -7 the recordings. onSkipToQueueItem sets it, and playItem and
     * skip read it.
     */
    public long listCode = -1;
    /**
     * Index of the last played entry: onPlay restarts it and skip moves from it.
     */
    public int position = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, "MusicService");
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new SessionCallback());
        setSessionToken(mediaSession.getSessionToken());
        notificationHelper = new NotificationHelper(this);
        // Created last, so the session and notification helper already exist when ExoPlayback
        // receives this service through MediaSessionHost.
        playback = new ExoPlayback(this, new MediaSessionHost());
    }

    @Override
    public void onDestroy() {
        ((ExoPlayback) playback).release();
        // The player is released before the session it reports to.
        mediaSession.release();
        super.onDestroy();
    }

    public MediaSessionCompat.Token sessionToken() {
        return mediaSession.getSessionToken();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root id, and onLoadChildren ignores the parent id.
        return new BrowserRoot("root", null);
    }

    /** The stations of the list on screen, as playable items. */
    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // Read from stationsFiltered at call time, so the children follow whatever filter the
        // screen last applied. The result is sent synchronously.
        for (StationEntry station : MainActivity.stationsFiltered) {
            items.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(station.id).setTitle(station.name).build(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        result.sendResult(items);
    }

    /** Publishes the current station: title, subtitle as artist, and its id for the logo. */
    public void updateMetadata() {
        Station station = MainActivity.currentStation;
        // Built from MainActivity.currentStation, which must be set. The same object goes to
        // ExoPlayback and to the session, so both describe the same station, and
        // NotificationHelper later reads its title and artist.
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, station.id)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, station.name)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, station.subtitle)
                .build();
        ((ExoPlayback) playback).metadata = metadata;
        mediaSession.setMetadata(metadata);
    }

    /** Plays entry n of the list chosen by listCode. */
    public void playItem(int n) {
        ExoPlayback exoPlayback = (ExoPlayback) playback;
        position = n;
        // Recordings play from files in appDir. A Station is built with id 99999, the mp3 icon,
        // the file name as name, the list description as subtitle and the absolute path as url.
        if (listCode == -7) {
            MenuEntry recording = MainActivity.recordings.get(n);
            File file = new File(MainActivity.appDir, recording.title);
            MainActivity.currentStation = new Station("99999", R.drawable.mp3, recording.title,
                    recording.description, file.getAbsolutePath(), 0, "N", "P", 0, 0, false, 0);
            // Metadata is published before playUri, so the session already shows the new item when
            // playback starts.
            updateMetadata();
            exoPlayback.playUri(Uri.fromFile(file), true);
        } else {
            // The row's id is resolved through the database to the full station record, which
            // includes its stream url.
            MainActivity.currentStation = MainActivity.database.getStation(MainActivity.stationsFiltered.get(n).id, true);
            updateMetadata();
            exoPlayback.playUri(Uri.parse(MainActivity.currentStation.url), false);
            new StationInfoTask(MainActivity.currentStation.url, true).execute();
        }
    }

    /** Moves by step through the list being played, wrapping at its ends. */
    public void skip(int step) {
        // The size comes from the list chosen by listCode, whichever list position was last set
        // in.
        int size = listCode == -7 ? MainActivity.recordings.size() : MainActivity.stationsFiltered.size();
        // An empty list plays nothing instead of dividing by zero.
        if (size > 0) {
            // Java's % keeps the sign of the dividend, so size is added before a second %. From
            // position 0 with step -1 and size 10, (-1 % 10 + 10) % 10 = 9, the last entry; from 9
            // with step 1 the result is 0.
            playItem(((position + step) % size + size) % size);
        }
    }

    public class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // The queue id is the queue's size before adding, so ids run 0, 1, 2 in arrival order.
            queue.add(new MediaSessionCompat.QueueItem(description, queue.size()));
            // The whole queue is published again after every addition.
            mediaSession.setQueue(queue);
        }

        @Override
        public void onPrepare() {
            // Prepare only republishes metadata; nothing is loaded or played.
            updateMetadata();
        }

        @Override
        public void onSkipToQueueItem(long id) {
            // The list codes only switch lists. Nothing plays until a later non-negative code.
            if (id == -1 || id == -7) {
                listCode = id;
            } else if (id == -2) {
                // Republishes currentStation as it is now, so edits to its fields reach the
                // session and the screen without replaying.
                updateMetadata();
            } else {
                // Any other id is an index into the current list, narrowed to int.
                playItem((int) id);
            }
        }

        @Override
        public void onPlay() {
            ExoPlayback exoPlayback = (ExoPlayback) playback;
            // A null player, as after stop, leaves nothing to resume, so the entry at position is
            // built and played again from the start.
            if (exoPlayback.player == null) {
                playItem(position);
            } else {
                exoPlayback.player.setPlayWhenReady(true);
                playback.play();
            }
        }

        @Override
        public void onPause() {
            playback.pause();
        }

        @Override
        public void onStop() {
            playback.stop();
        }

        @Override
        public void onSkipToNext() {
            // Next and previous each move one entry and wrap through skip.
            skip(1);
        }

        @Override
        public void onSkipToPrevious() {
            skip(-1);
        }
    }

    /** What ExoPlayback reports to: this service. */
    public class MediaSessionHost implements PlaybackListener {
        /**
         * Gives whoever holds this listener the enclosing service instance.
         */
        public final MusicService service = MusicService.this;
    }
}
