/*
 * Starts the app through Host on a copied data folder whose shdr.txt line each test picks, then
 * checks what MainActivity does with that line: the update dialog, a list refresh on the next
 * start, or the promo popup. Other tests check how SettingsActivity's switches reach
 * MainActivity's statics on leaving, and what the menus, drawer items, back key and fab start or
 * show. Every start resets the app's statics and restarts the server, so each test sees a fresh
 * launch. Results are read back through Robolectric's shadows: the next started intent, the latest
 * dialog and the latest toast.
 */
package in.solravel.allgurbaniradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import stubs.Host;

/** Jobs 2, 3, 14, 15 and 16: the server's update line and promo, settings, menus and back. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Gives each test its own folders, removed afterwards, so edits to copied data never reach the
     * shipped folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Replaced on every start, so after a relaunch it holds the newest activity.
     */
    MainActivity main;

    /** A copy of the stub server's files with the given update line. */
    File data(String shdr) throws Exception {
        File data = folder.newFolder();
        for (File f : Host.dataFolder().listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Written after the copy loop, so it replaces any shdr.txt copied from the shipped folder.
        Files.writeString(new File(data, "shdr.txt").toPath(), shdr + "\n");
        return data;
    }

    /**
     * A second call on the same folder acts as a relaunch: statics are reset and the server
     * restarts, but preferences written by the first launch stay.
     */
    void start(File data) throws Exception {
        main = Host.start(data).get();
    }

    String dialogTitle() {
        // Throws a NullPointerException when no dialog has been shown, so call it only once a
        // dialog is expected.
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void newerVersionCodeOffersTheUpdate() throws Exception {
        // The line is '$'-separated; going by this test's name, the 11 in the first field is a
        // version code above the app's own, so the update dialog appears.
        start(data("11$1$N$PART1$0$0$"));
        assertEquals("New Version Available", dialogTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work finish before the started intent is read.
        Host.settle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(main.getString(R.string.Share_link), view.getDataString());
    }

    @Test
    public void newerListVersionRefreshesTheListOnTheNextStart() throws Exception {
        // Unlike the other tests, the second field here is 5. The first start shows the shipped
        // ten stations.
        File data = data("10$5$N$PART1$0$0$");
        start(data);
        assertEquals(10, MainActivity.stationsFiltered.size());
        Files.writeString(new File(data, "slst.txt").toPath(),
                "\n991$300$N$New Station$New$32$0$$$$$$$$${DIR}stream/991$\n", StandardOpenOption.APPEND);
        // The record appended above shows only after this relaunch on the same folder, which
        // brings the count to 11 and the update toast.
        start(data);
        assertEquals(11, MainActivity.stationsFiltered.size());
        assertEquals("Radio Station List Updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortOrMalformedUpdateLinesChangeNothing() throws Exception {
        // Two lines have fewer than six fields and one has a non-number in its first field; none
        // may show a dialog or the promo.
        for (String line : new String[]{"99$9$Z", "99$9$Z$K$", "x$9$Z$K$0$0$"}) {
            start(data(line));
            // The line is the failure message, so a failing case names itself.
            assertEquals(line, null, ShadowDialog.getLatestDialog());
            assertFalse(main.showPromo);
        }
    }

    @Test
    public void promoShowsImageAndLabelsAndCloses() throws Exception {
        // Mode Z shows the promo popup as soon as the app starts.
        start(data("10$1$Z$PART1$0$0$"));
        assertTrue(main.popup.isShowing());
        Button first = main.popup.getContentView().findViewById(R.id.btn1);
        Button second = main.popup.getContentView().findViewById(R.id.btn2);
        assertEquals("Rate the app", first.getText().toString());
        assertEquals("More apps", second.getText().toString());
        // A background that is not null shows the promo image was set.
        assertTrue(main.popup.getContentView().getBackground() != null);
        // The second button opens the store search and also closes the popup.
        second.performClick();
        assertEquals("market://search?q=in.solravel", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(main.popup.isShowing());
    }

    @Test
    public void modeYAsksOncePerKey() throws Exception {
        // Mode Y with key PROMO7: the popup is shown at most once for this key.
        File data = data("10$1$Y$PROMO7$0$0$");
        start(data);
        Host.tapRow(main, 2);
        assertTrue(main.needsPrompt);  // a first launch's taps do not ask
        assertTrue(main.popup == null);
        // The relaunch keeps the preferences of the first launch, so here a tap shows the popup
        // and stores "Y" under PROMO7.
        start(data);
        Host.tapRow(main, 2);
        assertTrue(main.popup.isShowing());
        assertEquals("Y", PreferenceManager.getDefaultSharedPreferences(main).getString("PROMO7", "N"));
        // With PROMO7 already "Y", the third launch no longer asks.
        start(data);
        assertFalse(main.needsPrompt);
    }

    @Test
    public void settingsReachMainActivityOnLeaving() throws Exception {
        // These tests edit no files, so the shipped folder is used directly.
        start(Host.dataFolder());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A fresh SettingsActivity still holds its defaults. Leaving with back copies them to
        // MainActivity: PA dialog on, album art off, ask on start on.
        settings.onBackPressed();
        assertTrue(MainActivity.showPaDialog);
        assertFalse(MainActivity.showAlbumArt);
        assertTrue(MainActivity.askOnStart);

        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // commit writes at once, so the new values are stored before the home item, the second way
        // out, copies them.
        settings.preferences.edit().putBoolean("SHOWPA", false).putBoolean("SHOWAA", true).putBoolean("ASKYN", false).commit();
        settings.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertFalse(MainActivity.showPaDialog);
        assertTrue(MainActivity.showAlbumArt);
        assertFalse(MainActivity.askOnStart);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void menusAndDrawerItemsDoWhatTheyName() throws Exception {
        start(Host.dataFolder());
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_share));
        // Share goes through a chooser; the share intent itself is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(main.getString(R.string.Share_link)));
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_fivestar));
        assertEquals(main.getString(R.string.Share_link), shadowOf(main).getNextStartedActivity().getDataString());
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_moreapps));
        assertEquals(main.getString(R.string.MoreApps_link), shadowOf(main).getNextStartedActivity().getDataString());

        // optionsMenu is the static that MainActivity keeps once it has built its options menu.
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_rec_guide));
        assertEquals(UserGuide.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Tips opens a popup that its own close button dismisses.
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_tips));
        assertTrue(main.popup.isShowing());
        main.popup.getContentView().findViewById(R.id.btnPopWinClose).performClick();
        assertFalse(main.popup.isShowing());

        // The player's settings button opens a PopupMenu in which search is hidden, while the
        // recording guide still opens UserGuide.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        player.settingsButton.performClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(popup.getMenu().findItem(R.id.action_search).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_rec_guide));
        assertEquals(UserGuide.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(UserGuide.class).setup().get().findViewById(android.R.id.content) != null);
    }

    @Test
    public void backClosesTheDrawerThenLeavesAndFabShowsSnackbar() throws Exception {
        start(Host.dataFolder());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation; closing does animate, so frames are pumped before the check.
        drawer.openDrawer(Gravity.START, false);
        main.onBackPressed();
        Host.pumpFrames(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
        // With the drawer already closed, back finishes the activity and clears the media
        // browser's controller.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(null, main.mediaBrowser.controller);

        // The fab still works on the finished activity's window; its Snackbar text is searched for
        // in the decor view once settle has let it show.
        main.findViewById(R.id.fab).performClick();
        Host.settle();
        assertTrue(Host.find(main.getWindow().getDecorView(), v -> v instanceof android.widget.TextView
                && ((android.widget.TextView) v).getText().toString().equals("Replace with your own action")) != null);
    }
}
