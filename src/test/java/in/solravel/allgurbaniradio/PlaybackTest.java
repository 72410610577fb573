/*
 * Robolectric tests that start MainActivity through Host, using Host.dataFolder and the test
 * server behind Host.server. They drive playback through row taps, the main bar, PlayerActivity,
 * dialogs and the media browser. Results are checked in three places: the media controller's
 * playback state, the views and MainActivity's static fields, and the service's foreground
 * notification. MainActivity and ExoPlayback keep static state, so each test starts a fresh
 * activity and waits with Host.runUntil or Host.settle before asserting on anything asynchronous.
 */
package in.solravel.allgurbaniradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.playback.ExoPlayback;
import app.radio.core.MetadataCache;

import com.google.android.exoplayer2.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.Host;

/** Jobs 6, 7, 8, 9, 12, 13 and 17: playing stations through MusicService and the player screen. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    MainActivity main;

    @Before
    public void start() throws Exception {
        // A new MainActivity for every test. Host.service, used below, is the MusicService whose
        // queue this activity's media browser fills.
        main = Host.start(Host.dataFolder()).get();
    }

    String bar(int id) {
        // Reads a TextView on the main screen, such as the bar's title or subtitle for the current
        // station.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    int state() {
        // Reads the state through the browser's controller, so it shows what the session
        // published, not the player's own state.
        return main.mediaBrowser.controller.getPlaybackState().getState();
    }

    @Test
    public void tappingARowPlaysItsStreamWithNotification() {
        // Row 4 is the 128 Kbps station in the test data. Once its stream starts, the row shows
        // now playing and the bar offers pause.
        assertTrue(Host.tapRow(main, 4));
        assertEquals("Punjabi Folk FM", bar(R.id.tvTitle1));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        // Playback must put the service in the foreground with notification id 412.
        assertEquals(412, shadowOf(Host.service).getLastForegroundNotificationId());
        assertTrue(Host.describe(main).contains("Punjabi Folk FM | 128 Kbps | now playing"));
        assertTrue(Host.describe(main).contains("button: pause"));

        // Tapping another row switches the current station directly, without a stop in between.
        assertTrue(Host.tapRow(main, 6));
        assertEquals("Sufi Sounds", MainActivity.currentStation.name);
    }

    @Test
    public void streamTitleBecomesTheSubtitle() {
        Host.tapRow(main, 4);
        // The title carried in the test stream's metadata becomes the station's subtitle and shows
        // on the bar.
        assertEquals("Live on stream 520", MainActivity.currentStation.subtitle);
        assertEquals("Live on stream 520", bar(R.id.tvSubTitle1));
    }

    @Test
    public void mainBarStopsAndPlaysPlayerScreenPausesAndSkips() {
        Host.tapRow(main, 4);
        // The main bar's button stops rather than pauses: the session reports STOPPED, the player
        // is released to null and the notification is removed.
        main.findViewById(R.id.play_pause).performClick();
        Host.runUntil(() -> !MainActivity.isPlaying, 2000);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        assertNull(ExoPlayback.instance.player);
        assertTrue(shadowOf(Host.service).getNotificationShouldRemoved());
        main.findViewById(R.id.play_pause).performClick();
        // The same button starts playback again. Up to 20 s is allowed because the player has to
        // be built anew and buffer.
        assertTrue(Host.runUntil(() -> MainActivity.isPlaying, 20000));

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // Next from row 4 plays the following row of the filtered list, and previous returns to
        // row 4, just as MusicService.skip moves one entry at a time.
        player.nextButton.performClick();
        Host.runUntil(() -> MainActivity.currentStation.name.equals("Bhangra Beats") && MainActivity.isPlaying, 20000);
        player.prevButton.performClick();
        Host.runUntil(() -> MainActivity.currentStation.name.equals("Punjabi Folk FM") && MainActivity.isPlaying, 20000);
        Host.settle();
        // The player screen's title follows the station change once the main looper has settled.
        assertEquals("Punjabi Folk FM", player.titleView.getText().toString());
        // Pressed while the stream buffers, then held until the player reports READY again.
        Host.runUntil(() -> ExoPlayback.instance.player.getPlaybackState() == Player.STATE_BUFFERING, 10000);
        player.playButton.performClick();
        assertTrue(Host.runUntil(() -> ExoPlayback.instance.player.getPlaybackState() == Player.STATE_READY, 5000));
        Host.settle();
        // A pause pressed during buffering still holds after the player reaches READY. The
        // notification stays in the foreground while paused.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertEquals(412, shadowOf(Host.service).getLastForegroundNotificationId());
    }

    @Test
    public void playerScreenStarsSwipesAndShowsLivePage() {
        Host.tapRow(main, 0);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // The live page loads player.url while the web view stays hidden.
        assertEquals(View.INVISIBLE, player.webView.getVisibility());
        assertEquals(player.url, shadowOf(player.webView).getLastLoadedUrl());
        player.favoriteButton.performClick();
        // Row 0 is station 100. The star marks it as a favorite in the database and swaps in the
        // filled star drawable.
        assertTrue(MainActivity.database.getStation("100", false).favorite);
        assertEquals(R.drawable.star_filled, shadowOf(player.favoriteButton.getDrawable()).getCreatedFromResId());

        long t = SystemClock.uptimeMillis();
        // Moving from (100, 200) to (100, 450) in 50 ms with vertical velocity 2000 is a downward
        // swipe, which finishes the player screen.
        player.new FlingListener().onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 450, 0), 0, 2000);
        assertTrue(player.isFinishing());
    }

    @Test
    public void sleepTimerStopsPlaybackWhenItRunsOut() {
        Host.tapRow(main, 4);
        // The 15-minute option sets sleepTimerDuration to 15 × 60 × 1000 = 900000 ms.
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_sleeptimer));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.timerDlgRadioGrp)).check(R.id.timer15m);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(900000, MainActivity.sleepTimerDuration);
        // After 14 minutes of looper time playback goes on; one more minute reaches 900000 ms and
        // stops it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertTrue(MainActivity.isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Host.settle();
        assertFalse(MainActivity.isPlaying);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
    }

    @Test
    public void equalizerLevelsAreSavedAndApplied() {
        Host.tapRow(main, 4);
        // The dialog opens from the main screen's equalizer icon. slider_1 drives band 0 and is
        // stored as B1, and slider_5 is stored as B5.
        main.findViewById(R.id.imgEqu).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.slider_1)).setProgress(75);
        ((SeekBar) dialog.findViewById(R.id.slider_5)).setProgress(25);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Progress 75 and 25 lie equally above and below the slider's middle and are stored as
        // +750 and -750. Band 0 of the live equalizer takes the same 750.
        assertEquals(750, PreferenceManager.getDefaultSharedPreferences(main).getInt("B1", 0));
        assertEquals(-750, PreferenceManager.getDefaultSharedPreferences(main).getInt("B5", 0));
        assertEquals(750, MainActivity.equalizer.equalizer.getBandLevel((short) 0));
        // The static audioSessionId must equal the running player's session, so that the equalizer
        // acts on its audio.
        assertEquals(ExoPlayback.instance.player.getAudioSessionId(), ExoPlayback.audioSessionId);
    }

    @Test
    public void browserClientQueuesTheServiceChildren() {
        // The queue is never cleared, so the check is made against its size before reconnecting.
        int before = Host.service.queue.size();
        main.mediaBrowser.disconnect();
        main.mediaBrowser.connect();
        Host.settle();
        // Reconnecting makes the client add each of the ten children from onLoadChildren as a
        // queue item, in list order, starting with the first station.
        assertEquals(before + 10, Host.service.queue.size());
        assertEquals("Harmandir Sahib Live", Host.service.queue.get(before).getDescription().getTitle());
    }

    @Test
    public void transportCodeMinusTwoRepublishesTheStation() {
        Host.tapRow(main, 4);
        // The subtitle is changed only on the object and then published by code -2 without
        // replaying. The bar shows it, which proves the bar reads the session's metadata.
        MainActivity.currentStation.subtitle = "Changed";
        main.mediaBrowser.getTransportControls().skipToQueueItem(-2);
        Host.settle();
        assertEquals("Changed", bar(R.id.tvSubTitle1));
    }

    @Test
    public void metadataCacheGivesAnEmptyTitleForAStreamWithoutMetadata() throws Exception {
        MetadataCache cache = new MetadataCache();
        // slst.txt is a plain file with no ICY metadata, so refresh ends early with an empty
        // title. stream/9 carries metadata, and its StreamTitle is read.
        cache.url = Host.server.dir() + "slst.txt";
        cache.refresh();
        assertEquals("", cache.getTitle());
        cache.url = Host.server.dir() + "stream/9";
        cache.refresh();
        assertEquals("Live on stream 9", cache.getTitle());
    }
}
