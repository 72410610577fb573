package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import in.solravel.allgurbaniradio.MainActivity;
import in.solravel.allgurbaniradio.PlayerActivity;
import in.solravel.allgurbaniradio.R;
import in.solravel.allgurbaniradio.SettingsActivity;
import in.solravel.allgurbaniradio.UserGuide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: the stub server, MusicService bound, MainActivity started, then what the
 * screen shows is printed. The system property app.do holds what a user does next, as actions
 * separated by ';' (see the README); screens the app starts are opened as Android opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    MainActivity main;
    PlayerActivity player;
    Activity other;
    int toastsSeen;

    @Test
    public void start() throws Exception {
        main = Host.start(Host.dataFolder()).get();
        System.out.println("App server (stub): " + Host.server.dir());
        after();
        System.out.println(Host.describe(main));
        for (String action : System.getProperty("app.do", "").split(";")) {
            if (action.isBlank()) continue;
            System.out.println("> " + action.trim());
            try {
                act(action.trim().split(" ", 2)[0], action.trim().contains(" ") ? action.trim().split(" ", 2)[1] : "");
            } catch (IllegalArgumentException mistake) {
                // A mistaken action says what is missing, and the run goes on.
                System.out.println("  " + mistake.getMessage());
            }
            after();
        }
    }

    void act(String verb, String arg) throws Exception {
        if (main.isFinishing() && !verb.equals("restart")) {
            throw new IllegalArgumentException("the main screen is closed: restart starts the app again");
        }
        ListView list = main.findViewById(R.id.list);
        switch (verb) {
            case "tap":
                int tapped = row(list, arg);
                String name = MainActivity.listMode == 0 ? MainActivity.stationsFiltered.get(tapped).name
                        : MainActivity.recordings.get(tapped).title;
                // The click listener gets a null view and the position as its id, where a real tap
                // passes the row's view and the adapter's getItemId for that row.
                list.performItemClick(null, tapped, tapped);
                // Until the tapped station or recording is the one playing.
                Host.runUntil(() -> MainActivity.isPlaying && MainActivity.currentStation.name.equals(name)
                        && main.mediaBrowser.controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING, 10000);
                break;
            case "hold":
                // The long-click listener gets a null view and id 0, where a real long press
                // passes the row's view and the adapter's item id.
                list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, arg), 0);
                break;
            case "wait":
                // Up to 5 s pass in small steps, so the player keeps streaming; the rest at once.
                double seconds = Double.parseDouble(arg);
                Host.runUntil(() -> false, (long) (Math.min(seconds, 5) * 1000));
                if (seconds > 5) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) ((seconds - 5) * 1000)));
                break;
            case "button":
                boolean was = MainActivity.isPlaying;
                main.findViewById(R.id.play_pause).performClick();
                Host.runUntil(() -> MainActivity.isPlaying != was, 10000);
                break;
            case "bar":
                main.onClickView(main.findViewById(R.id.now_playing));
                break;
            case "player":
                if (player == null || player.isFinishing()) {
                    throw new IllegalArgumentException("no player screen is open: bar opens it");
                }
                if (arg.equals("swipe")) swipeDown();
                else playerButton(arg).performClick();
                Host.runUntil(() -> false, 1000);
                if (player.isFinishing()) System.out.println("  (player screen closed)");
                break;
            case "drawer":
                DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
                if (arg.isEmpty()) drawer.openDrawer(GravityCompat.START);
                else main.onNavigationItemSelected(item(((NavigationView) main.findViewById(R.id.nav_view)).getMenu(), arg));
                Host.pumpFrames(drawer);
                System.out.println("  drawer " + (drawer.isDrawerOpen(GravityCompat.START) ? "open" : "closed"));
                break;
            case "menu":
                main.onOptionsItemSelected(item(MainActivity.optionsMenu, arg));
                break;
            case "fab":
                main.findViewById(R.id.fab).performClick();
                Host.settle();
                System.out.println("  snackbar: " + String.join(" | ", texts(Host.find(main.findViewById(R.id.drawer_layout),
                        v -> v.getClass().getName().contains("Snackbar")))));
                break;
            case "search":
                ((SearchView) MainActivity.optionsMenu.findItem(R.id.action_search).getActionView()).setQuery(arg, false);
                break;
            case "dialog":
                Dialog shown = ShadowDialog.getLatestDialog();
                PopupMenu menu = shownMenu();
                if ((shown == null || !shown.isShowing()) && menu != null) {
                    MenuItem picked = item(menu.getMenu(), arg);
                    menu.dismiss();
                    // The popup's listener is called directly, so an OnMenuItemClickListener set
                    // on the item itself, which a real tap would run first, never runs.
                    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(picked);
                    break;
                }
                View root = shown != null && shown.isShowing() ? shown.getWindow().getDecorView()
                        : main.popup != null && main.popup.isShowing() ? main.popup.getContentView() : null;
                if (root == null) throw new IllegalArgumentException("no dialog or popup is shown");
                View target = find(root, arg);
                if (target == null) throw new IllegalArgumentException("no " + arg + " in the dialog or popup");
                // toggle() changes the checked state and fires the checked-change listener but not
                // an OnClickListener, where a real tap goes through performClick, which toggles
                // and then runs the click listener too.
                if (target instanceof CompoundButton) ((CompoundButton) target).toggle();
                else target.performClick();
                break;
            case "slider":
                String[] n = arg.split(" ");
                int[] ids = {R.id.slider_1, R.id.slider_2, R.id.slider_3, R.id.slider_4, R.id.slider_5};
                Dialog equalizer = ShadowDialog.getLatestDialog();
                if (equalizer == null || !equalizer.isShowing() || equalizer.findViewById(R.id.slider_1) == null) {
                    throw new IllegalArgumentException("no equalizer dialog is shown: player eq, then dialog Equalizer, opens it");
                }
                int band = Integer.parseInt(n[0]);
                if (band < 1 || band > ids.length) throw new IllegalArgumentException("no band " + band + ": bands are 1-5");
                ((SeekBar) equalizer.findViewById(ids[band - 1])).setProgress(Integer.parseInt(n[1]));
                break;
            case "allow":
                if (shadowOf(main).getLastRequestedPermission() == null) {
                    System.out.println("  (no permission was asked for)");
                    break;
                }
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The answer names only WRITE_EXTERNAL_STORAGE as granted (0 is
                // PERMISSION_GRANTED), whatever was asked for, where Android answers with the
                // permissions of the request itself.
                main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
                break;
            case "setting":
                PreferenceScreen screen = preferences();
                boolean flipped = false;
                for (int i = 0; i < screen.getPreferenceCount(); i++) {
                    if (screen.getPreference(i).getTitle().toString().equalsIgnoreCase(arg)) {
                        SwitchPreference setting = (SwitchPreference) screen.getPreference(i);
                        // setChecked skips the OnPreferenceChangeListener, where a real tap on a
                        // SwitchPreference calls that listener first and keeps the old state if it
                        // returns false.
                        setting.setChecked(!setting.isChecked());
                        flipped = true;
                    }
                }
                if (!flipped) throw new IllegalArgumentException("no setting " + arg);
                break;
            case "back":
                if (other != null && !other.isFinishing()) {
                    other.onBackPressed();
                    if (other instanceof SettingsActivity) {
                        System.out.println("  in MainActivity: showPaDialog=" + MainActivity.showPaDialog
                                + " showAlbumArt=" + MainActivity.showAlbumArt + " askOnStart=" + MainActivity.askOnStart);
                    }
                } else if (player != null && !player.isFinishing()) {
                    player.onBackPressed();
                } else {
                    main.onBackPressed();
                    DrawerLayout layout = main.findViewById(R.id.drawer_layout);
                    Host.pumpFrames(layout);
                    System.out.println(main.isFinishing() ? "  (main screen closed, MusicService disconnected)"
                            : "  drawer " + (layout.isDrawerOpen(GravityCompat.START) ? "open" : "closed"));
                }
                break;
            case "restart":
                // A new process: the app's data stays; the server may serve another folder.
                main = Host.start(arg.isEmpty() ? Host.server.data : new java.io.File(arg)).get();
                player = null;
                System.out.print(Host.describe(main));
                break;
            case "print":
                print();
                break;
            default:
                System.out.println("  unknown action: " + verb);
        }
    }

    /** Row n of the list, which must have it. */
    static int row(ListView list, String n) {
        int row = Integer.parseInt(n);
        if (row < 0 || row >= list.getAdapter().getCount()) {
            throw new IllegalArgumentException("no row " + row + ": the list has " + list.getAdapter().getCount() + " rows");
        }
        return row;
    }

    /** A downward fling on the player screen, as a finger sends it: down, moves, up. */
    void swipeDown() {
        long t = SystemClock.uptimeMillis();
        int[] ys = {200, 300, 400, 450};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The events go straight to the activity's onTouchEvent, where real touches pass
            // through dispatchTouchEvent to the window's views first and reach onTouchEvent only
            // when no view takes them.
            player.onTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 100, ys[i], 0));
        }
    }

    /** The player screen's popup menu, while it is shown. */
    PopupMenu shownMenu() {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        return menu != null && shadowOf(menu).isShowing() && player != null && !player.isFinishing() ? menu : null;
    }

    View playerButton(String name) {
        switch (name) {
            case "play": return player.playButton;
            case "next": return player.nextButton;
            case "prev": return player.prevButton;
            case "rec": return player.recordButton;
            case "star": return player.favoriteButton;
            case "eq": return player.equalizerButton;
            case "menu": return player.settingsButton;
            case "close": return player.findViewById(R.id.DwnAction);
            default: throw new IllegalArgumentException("no player button " + name);
        }
    }

    static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equalsIgnoreCase(title)) return menu.getItem(i);
        }
        throw new IllegalArgumentException("no menu item " + title);
    }

    /** Lets the app settle, opens what it started, and tells of a new toast. */
    void after() {
        Host.settle();
        Intent started;
        while ((started = shadowOf(main).getNextStartedActivity()) != null
                || (player != null && (started = shadowOf(player).getNextStartedActivity()) != null)) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(PlayerActivity.class.getName())) {
                // The calling screen is never paused or stopped here, where Android pauses and
                // stops it once the new screen covers it.
                player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
                Host.runUntil(() -> false, 1600);
                System.out.println("  (player screen opened)");
            } else if (started.getComponent() != null) {
                Class<? extends Activity> screen = started.getComponent().getClassName().equals(
                        SettingsActivity.class.getName()) ? SettingsActivity.class : UserGuide.class;
                // As with the player screen, the caller keeps running unpaused underneath, unlike
                // on a device.
                other = Robolectric.buildActivity(screen, started).setup().get();
                System.out.println("  (" + other.getClass().getSimpleName() + " screen opened)");
                printOther();
            } else {
                System.out.println("  started: " + started.toUri(0));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (Toast toast : toasts.subList(toastsSeen, toasts.size())) {
            System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        toastsSeen = toasts.size();
    }

    void print() {
        System.out.print(Host.describe(main));
        if (player != null && !player.isFinishing()) {
            System.out.println("Player screen: " + String.join(" | ", texts(player.getWindow().getDecorView()))
                    + " | record: " + (MainActivity.isRecording ? "on" : "off")
                    + " | favourite: " + MainActivity.currentStation.favorite);
        }
        if (other != null && !other.isFinishing()) printOther();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + String.join(" | ", texts(dialog.getWindow().getDecorView())));
        }
        if (main.popup != null && main.popup.isShowing()) {
            System.out.println("Popup: " + String.join(" | ", texts(main.popup.getContentView())));
        }
        PopupMenu menu = shownMenu();
        if (menu != null) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < menu.getMenu().size(); i++) {
                if (menu.getMenu().getItem(i).isVisible()) items.add(menu.getMenu().getItem(i).getTitle().toString());
            }
            System.out.println("Popup menu: " + String.join(" | ", items));
        }
        Notification shownNotification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(412);
        System.out.println("Notification: " + (shownNotification == null ? "none"
                : "412 " + shownNotification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + shownNotification.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    PreferenceScreen preferences() {
        if (!(other instanceof SettingsActivity) || other.isFinishing()) {
            throw new IllegalArgumentException("no settings screen is open: menu Settings opens it");
        }
        return ((PreferenceFragment) other.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
    }

    void printOther() {
        if (other instanceof SettingsActivity) {
            PreferenceScreen screen = preferences();
            for (int i = 0; i < screen.getPreferenceCount(); i++) {
                SwitchPreference setting = (SwitchPreference) screen.getPreference(i);
                System.out.println("Settings: " + setting.getTitle() + (setting.isChecked() ? " [x]" : " [ ]"));
            }
        } else {
            System.out.println("Screen: " + String.join(" | ", texts(other.getWindow().getDecorView())));
        }
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            if (view instanceof CompoundButton) text += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
            else if (view instanceof Button) text = "[" + text + "]";
            out.add(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    static View find(View view, String text) {
        return Host.find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text));
    }
}
