/*
 * Creates the low-importance playback channel once, in the constructor. It then builds a
 * media-style notification on demand from the session's metadata, playback state and token, and
 * the caller decides when to post it.
 */
package in.solravel.allgurbaniradio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;

import in.solravel.allgurbaniradio.MainActivity;
import in.solravel.allgurbaniradio.R;

/**
 * Builds the media notification (id 412) for the playing station.
 */
public class NotificationHelper {
    /**
     * Shared by the channel created here and every notification built, so on O and later the two
     * always match.
     */
    public static final String CHANNEL_ID = "playback";
    public final Context context;
    public final NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from O onward. Creating a channel that already exists leaves it
        // unchanged, so a second helper has no effect on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public Notification buildNotification(MediaMetadataCompat metadata, PlaybackStateCompat state,
                                          MediaSessionCompat.Token token) {
        // A tap on the notification opens MainActivity. Newer Android versions require a
        // mutability flag on PendingIntents, hence FLAG_IMMUTABLE.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        // The notification is ongoing only while the state is PLAYING, so the user can swipe it
        // away once playback is paused or stopped; state must not be null. The session token lets
        // the system show the session's transport controls.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(open)
                .setOngoing(state.getState() == PlaybackStateCompat.STATE_PLAYING)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(token));
        // Null metadata leaves the notification without title or text. Otherwise the title is the
        // station name and the text is the subtitle that MusicService.updateMetadata stores as
        // artist.
        if (metadata != null) {
            builder.setContentTitle(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                    .setContentText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        }
        return builder.build();
    }
}
