/*
 * Robolectric tests for recording the playing stream to an mp3 in MainActivity.appDir, and for the
 * recordings list that reads that folder back. Recording starts from PlayerActivity's record
 * button or from MainActivity.toggleRecording, and it needs both the storage permission and a
 * playing station. The list tests write files of chosen size and modification time and open the
 * list from the navigation drawer. They then play, share and delete through the list and the
 * options menu, checking MainActivity's static fields.
 */
package in.solravel.allgurbaniradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import app.equalizer.MenuEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.Host;

/** Jobs 10 and 11: recording the playing stream, and the recordings list. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    MainActivity main;

    void start(boolean permitted) throws Exception {
        // Granted before Host.start, so the activity has the permission from launch; without it
        // the first toggle asks for it.
        if (permitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        main = Host.start(Host.dataFolder()).get();
    }

    PlayerActivity record(int seconds) {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        player.recordButton.performClick();
        // rec2 is the drawable the button shows while recording.
        assertEquals(R.drawable.rec2, shadowOf(player.recordButton.getDrawable()).getCreatedFromResId());
        // The condition is never true, so this only runs the looper for the full number of seconds
        // while the stream is written.
        Host.runUntil(() -> false, seconds * 1000L);
        // A second click stops recording and closes the file.
        player.recordButton.performClick();
        return player;
    }

    @Test
    public void recordButtonWritesTheStreamIntoAnMp3() throws Exception {
        start(true);
        Host.tapRow(main, 0);
        record(3);
        // With title saving left on, row 0's recording is named after its stream title plus .mp3.
        File file = new File(MainActivity.appDir, "Live on stream 100.mp3");
        byte[] recorded = Files.readAllBytes(file.toPath());
        // More than 8192 bytes shows that several reads reached the file within 3 seconds.
        assertTrue(recorded.length > 8192);
        byte[] tone = Files.readAllBytes(new File(Host.dataFolder(), "tone.mp3").toPath());
        // The tone is doubled, so a 500-byte run that wraps from the tone's end back to its start
        // can still be found.
        byte[] loop = Arrays.copyOf(tone, tone.length * 2);
        System.arraycopy(tone, 0, loop, tone.length, tone.length);
        // Runs of 500 bytes; a metadata block of the ICY stream may fall into one of them.
        int found = 0;
        // Five runs at offsets 0 to 4000. Requiring four of the five leaves room for one run that
        // is broken.
        for (int at = 0; at < 5000; at += 1000) {
            if (indexOf(loop, Arrays.copyOfRange(recorded, at, at + 500)) >= 0) found++;
        }
        assertTrue(found >= 4);
        // Stopping with the button clears the shared isRecording flag.
        assertFalse(MainActivity.isRecording);
    }

    static int indexOf(byte[] haystack, byte[] needle) {
        // A plain search that copies each window. It returns the first match or -1, and 0 for an
        // empty needle.
        for (int i = 0; i + needle.length <= haystack.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(haystack, i, i + needle.length), needle)) return i;
        }
        return -1;
    }

    @Test
    public void recordingAsksForStoragePermissionAndNeedsPlayback() throws Exception {
        start(false);
        // Without the permission, recording first shows the prompt, whose Yes button is
        // PermissionYesListener.
        main.toggleRecording();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // The request is for WRITE_EXTERNAL_STORAGE with request code 8977.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(8977, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grant result 0 is PERMISSION_GRANTED. With nothing playing, the activity only shows a
        // toast.
        main.onRequestPermissionsResult(8977, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals("Please Start Playing before recording", ShadowToast.getTextOfLatestToast());

        Host.tapRow(main, 0);
        // The same result with a station playing starts recording and opens PlayerActivity.
        main.onRequestPermissionsResult(8977, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertTrue(MainActivity.isRecording);
        assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Toggled again so that recording is stopped before the test ends.
        main.toggleRecording();
    }

    File recording(String name, int kilobytes, long modified) throws Exception {
        MainActivity.appDir.mkdirs();
        File file = new File(MainActivity.appDir, name);
        // Arrays.copyOf cuts the tone to kilobytes × 1024 bytes and pads with zeros if the tone is
        // shorter; 0 gives an empty file.
        Files.write(file.toPath(), Arrays.copyOf(Files.readAllBytes(new File(Host.dataFolder(), "tone.mp3").toPath()), kilobytes * 1024));
        // The modification time sets where the file falls in the newest-first list.
        file.setLastModified(modified);
        return file;
    }

    void openRecordings() {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Opens the recordings list through the drawer's navRec item, the way a user would.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.navRec));
        Host.settle();
    }

    @Test
    public void recordingsListPlaysSharesAndDeletes() throws Exception {
        start(true);
        recording("Older.mp3", 20, 1_600_000_000_000L);
        recording("Newer.mp3", 40, 1_700_000_000_000L);
        File tiny = recording("Tiny.mp3", 0, 1_650_000_000_000L);
        openRecordings();
        // Mode 7 is the recordings list, and opening it deletes the empty Tiny.mp3.
        assertEquals(7, MainActivity.listMode);
        assertFalse(tiny.exists());
        // Newest first: Newer.mp3 at position 0, then Older.mp3 at position 1.
        assertEquals("Newer.mp3", MainActivity.recordings.get(0).title);
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new java.util.Date(1_600_000_000_000L));
        // Each row shows the name, the modification time in yyyy-MM-dd  HH:mm:ss and a duration.
        // 20 KB of the tone lasts about one second.
        assertTrue(Host.describe(main).contains("Older.mp3 | " + date + " | 00:00:01"));

        ListView list = main.findViewById(R.id.list);
        // Position 1 is Older.mp3. Playing it makes a current station with id 99999 named after
        // the file, as MusicService.playItem does for recordings.
        list.performItemClick(null, 1, 1);
        assertTrue(Host.runUntil(() -> MainActivity.isPlaying, 20000));
        assertTrue(MainActivity.currentStation.id.contains("99999"));
        assertEquals("Older.mp3", MainActivity.currentStation.name);

        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_del));
        // Delete with nothing selected shows a message instead of a confirmation.
        assertEquals("No File Selected", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // A long press on position 0 selects Newer.mp3 and turns on selection mode.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertTrue(MainActivity.selectionMode);
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_send));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps a send intent whose EXTRA_STREAM lists content URIs of the selected
        // files, not file paths.
        ArrayList<Uri> shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, shared.size());
        assertEquals("content", shared.get(0).getScheme());
        assertTrue(shared.get(0).getPath().endsWith("Newer.mp3"));

        // Delete with a selection asks for confirmation. Confirming removes the file and updates
        // both the static list and the adapter.
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_del));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertFalse(new File(MainActivity.appDir, "Newer.mp3").exists());
        assertEquals(1, MainActivity.recordings.size());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void overAHundredFilesListsTheNewestHundredAndSaysSo() throws Exception {
        start(true);
        // 101 files one second apart: R100 is the newest and R0 the oldest.
        for (int i = 0; i < 101; i++) recording("R" + i + ".mp3", 2, 1_600_000_000_000L + i * 1000L);
        openRecordings();
        // Only the newest 100 are listed and R0 is left out. hasMoreFiles and the popmsg1 message
        // report that more exist.
        assertEquals(100, MainActivity.recordings.size());
        assertEquals("R100.mp3", MainActivity.recordings.get(0).title);
        assertTrue(main.hasMoreFiles);
        assertEquals(main.getString(R.string.popmsg1), ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void fileNamesFollowTitleSectionAndSanitizing() throws Exception {
        // By these cases, a semicolon becomes a dash, the double space collapses to one, the
        // question mark and slash are dropped, and a 150-character name is cut to 100.
        assertEquals("A-B C", MainActivity.sanitizeFileName("A;B  C?"));
        assertEquals("ACDC - Live", MainActivity.sanitizeFileName("AC/DC - Live"));
        assertEquals(100, MainActivity.sanitizeFileName("x".repeat(150)).length());

        start(true);
        Host.tapRow(main, 4);  // section 1: station name and stamp
        main.toggleRecording();
        main.toggleRecording();
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("SAVETITLE", false).commit();
        Host.tapRow(main, 0);  // section 0, SAVETITLE off: station name and stamp too
        main.toggleRecording();
        main.toggleRecording();
        // Both recordings are named with the station name and a stamp of three two-digit groups
        // and a four-digit group. Sorting puts the row 0 station first.
        String[] names = MainActivity.appDir.list();
        Arrays.sort(names);
        assertEquals(2, names.length);
        assertTrue(names[0], names[0].matches("Harmandir Sahib Live \\d\\d-\\d\\d-\\d\\d \\d{4}\\.mp3"));
        assertTrue(names[1], names[1].matches("Punjabi Folk FM \\d\\d-\\d\\d-\\d\\d \\d{4}\\.mp3"));
    }

    @Test
    public void durationIsShownAsHoursMinutesSeconds() throws Exception {
        start(true);
        // loadDuration writes the formatted duration into this entry's description.
        MainActivity.recordings.add(new MenuEntry("x.mp3", "", " "));
        // Registers a duration of 3725000 ms for /x.mp3 with Robolectric's metadata retriever.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(
                org.robolectric.shadows.util.DataSource.toDataSource(main, Uri.parse("/x.mp3")),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        // 3725000 ms = 3725 s = 1 h, 2 min and 5 s, shown in entry 0 as 01:02:05.
        main.loadDuration("/x.mp3", 0);
        assertEquals("01:02:05", MainActivity.recordings.get(0).description);
        // A path with no registered metadata gives a duration of zero, shown as 00:00:00.
        main.loadDuration("/missing.mp3", 0);
        assertEquals("00:00:00", MainActivity.recordings.get(0).description);
    }
}
