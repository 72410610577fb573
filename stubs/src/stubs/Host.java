package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.session.MediaController;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media.MediaBrowserServiceCompat;

import in.solravel.allgurbaniradio.MainActivity;
import in.solravel.allgurbaniradio.R;
import in.solravel.allgurbaniradio.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import com.google.android.exoplayer2.util.MimeTypes;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The host side that Android gives the app and Robolectric does not: the app's server (StubServer)
 * behind getDIR(), MusicService bound as Android binds a media browser service, the system
 * media-session service (MediaSessionService), MainActivity started through its lifecycle, the
 * main looper run until the app's background tasks are done, and a reading of the screen.
 * Both the README's start (StartApp) and the tests use it.
 */
public final class Host {
    public static StubServer server;
    public static MusicService service;
    static ServiceController<MusicService> serviceController;

    /**
     * Starts the stub server on a data folder and points getDIR() at it. A restart keeps the
     * port, since the station list that the app keeps names it.
     */
    public static StubServer startServer(File data) throws IOException {
        int port = 0;
        if (server != null) {
            port = server.server.getAddress().getPort();
            server.stop();
        }
        server = new StubServer(data, port);
        System.setProperty("app.dir", server.dir());
        return server;
    }

    /** The data folder that ships in stubs/data. */
    public static File dataFolder() {
        return new File(System.getProperty("stubs.data", "stubs/data"));
    }

    /**
     * The app's statics outlive an Android process here, since one JVM runs every start: they
     * go back to what a new process has.
     */
    public static void resetApp() {
        // Only these statics go back to a new process's values; preferences and files the app
        // wrote stay.
        if (serviceController != null) serviceController.destroy();
        serviceController = null;
        MainActivity.database = null;
        MainActivity.currentStation = null;
        MainActivity.instance = null;
        MainActivity.equalizer = null;
        MainActivity.metadataCache = null;
        MainActivity.stationsFiltered.clear();
        MainActivity.listIds.clear();
        MainActivity.recordings.clear();
        MainActivity.listMode = 0;
        MainActivity.genre = 1;
        MainActivity.isRecording = false;
        MainActivity.isPlaying = false;
        MainActivity.selectionMode = false;
        MainActivity.sleepTimerDuration = 0;
        MainActivity.sleepTimerStart = 0;
    }

    /** Creates MusicService and registers its binder, so that connecting to it works as on Android. */
    public static MusicService bindMusicService() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        MediaSessionService.install(app);
        // The service is created before anything binds to it, whereas Android creates a bound
        // service on the first bind.
        serviceController = Robolectric.buildService(MusicService.class).create();
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return service;
    }

    /** Starts MainActivity as Android does and runs until its InitTask has finished. */
    public static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MediaSessionService.watch((MediaController) main.get().mediaBrowser.controller.getMediaController());
        settle();
        return main;
    }

    /** The whole start: server, service, main screen. */
    public static ActivityController<MainActivity> start(File data) throws Exception {
        resetApp();
        startServer(data);
        installDecoder();
        bindMusicService();
        return startMain();
    }

    /**
     * The audio decoder of a device, which Robolectric lacks: ExoPlayer reaches READY only with a
     * decoder for audio/mpeg. This one turns each input buffer into a frame of silence (1152
     * stereo 16-bit samples). ExoPlayer caches decoder lists, so it is registered in every run.
     */
    public static void installDecoder() {
        String name = "stub.audio.mpeg.decoder";
        MediaFormat format = MediaFormat.createAudioFormat(MimeTypes.AUDIO_MPEG, 44100, 2);
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(false).build())
                .build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(8192, 4608, (in, out) -> {
            in.position(in.limit());
            // Every input buffer is consumed in full and answered with zero bytes, at most 4608
            // (1152 samples × 2 channels × 2 bytes), whatever it held.
            out.put(new byte[Math.min(4608, out.remaining())]);
        }));
    }

    /**
     * Lets time pass: the main looper's clock moves in steps of 10 ms, and the player's own
     * threads get real time to work between them, until the condition holds or ms have passed.
     */
    public static boolean runUntil(BooleanSupplier condition, long ms) {
        for (long t = 0; t < ms; t += 10) {
            if (condition.getAsBoolean()) return true;
            // Each round moves the looper's clock 10 ms and also sleeps 10 ms of real time. A
            // limit of 20000 ms gives at most 2000 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Taps row n of the main list, as a finger would, and lets the player start. */
    public static boolean tapRow(MainActivity activity, int n) {
        ListView list = activity.findViewById(R.id.list);
        // Passes no row view and uses the position as the id, unlike a real tap, which passes the
        // tapped row.
        list.performItemClick(null, n, n);
        shadowOf(Looper.getMainLooper()).idle();
        boolean playing = runUntil(() -> MainActivity.isPlaying, 20000);
        settle();
        return playing;
    }

    /** Runs the main looper until no AsyncTask is queued or running and nothing is left to run. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30000;
        // Needs three quiet rounds in a row, 20 ms apart. After 30 s it returns without failing,
        // even if tasks are still running.
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                quiet++;
            } else {
                quiet = 0;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Robolectric never draws: a drawer moves only as frames are pumped, 16 ms each. */
    public static void pumpFrames(DrawerLayout drawer) {
        // Sixty frames of 16 ms move the looper's clock about 960 ms.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** The first view in the tree below view, itself included, that matches. */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the main screen shows: toolbar, the list's rows and the now-playing bar. */
    public static String describe(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        out.append("Toolbar: ").append(toolbar.getTitle()).append('\n');
        ListView list = activity.findViewById(R.id.list);
        out.append("List (").append(list.getAdapter().getCount()).append(" rows):\n");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append("  ").append(text(row, R.id.item)).append(" | ").append(text(row, R.id.textView1));
            String extra = text(row, R.id.txtViewMP3Dur);
            if (!extra.isEmpty()) out.append(" | ").append(extra);
            if (row.findViewById(R.id.favorite1).getVisibility() == View.VISIBLE) out.append(" | favourite");
            if (row.findViewById(R.id.imgRecListSel).getVisibility() == View.VISIBLE
                    && MainActivity.listMode == 0 && MainActivity.stationsFiltered.get(i).id.equals(MainActivity.currentStation.id)) {
                out.append(MainActivity.isPlaying ? " | now playing" : " | current");
            }
            out.append('\n');
        }
        ImageButton play = activity.findViewById(R.id.play_pause);
        out.append("Now playing bar: ").append(text(activity.getWindow().getDecorView(), R.id.tvTitle1))
                .append(" / ").append(text(activity.getWindow().getDecorView(), R.id.tvSubTitle1))
                .append(" | button: ")
                .append(shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.exo_controls_pause ? "pause" : "play")
                .append('\n');
        return out.toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }
}
