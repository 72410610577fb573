/*
 * Tests StationDatabase directly against the server: how parseRecord splits a '$'-separated
 * record, which section and URL getStation gives after refreshStations, and what a failed fetch or
 * a failed refresh leaves behind. Before each test, load resets the app's statics, restarts the
 * server on the shipped data and builds a new database.
 */
package in.solravel.allgurbaniradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.equalizer.Station;
import app.equalizer.StationDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import stubs.Host;

/** The rules the list rests on: parseRecord, getStation's sections and URL branches. */
@RunWith(RobolectricTestRunner.class)
public class StationDatabaseTest {
    StationDatabase database;

    @Before
    public void load() throws Exception {
        Host.resetApp();
        Host.startServer(Host.dataFolder());
        database = new StationDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void parseRecordStoresOnlyClosedFieldsAndStopsAtABadNumber() {
        // "Rem" has no closing '$', so remark stays null and url keeps its " " default. Only the
        // fields up to Name are stored.
        Station partial = database.parseRecord("7$905$E$Name$Rem");
        assertEquals("7", partial.id);
        assertEquals(905, partial.genreId);
        assertEquals("Name", partial.name);
        assertNull(partial.remark);
        assertEquals(" ", partial.url);

        // "fast" stands where a number is expected, so parsing stops there. Remark, read before
        // it, is kept, bitrate keeps its 128 default, and later fields such as genre1 stay null.
        Station bad = database.parseRecord("8$300$N$Name$Remark$fast$0$RR$");
        assertEquals("Remark", bad.remark);
        assertEquals(128, bad.bitrate);
        assertNull(bad.genre1);
    }

    @Test
    public void getStationWorksOutSectionsAndUrls() {
        // refreshStations must run first; getStation reads the list that it stores.
        database.refreshStations(RuntimeEnvironment.getApplication(), 3);
        assertEquals(1, database.getStation("520", false).section);
        assertEquals(2, database.getStation("625", false).section);
        assertEquals(3, database.getStation("730", false).section);
        assertEquals(0, database.getStation("310", false).section);

        String dir = Host.server.dir();
        assertEquals(dir + "stream/520", database.getStation("520", true).url);  // E: through geturl
        assertEquals(dir + "stream/625", database.getStation("625", true).url);  // plain
        // With false, getStation gives the URL stored in the record instead of one through the
        // server.
        assertEquals("http://sgpc.net:8070/live", database.getStation("625", false).url);
        // An id that is not in the list still gives a station, here the one with id 00100.
        assertEquals("00100", database.getStation("12345", true).id);
    }

    @Test
    public void failedFetchKeepsTheListEmptyAndEndsTheUpdate() {
        // With the server stopped, the fetch fails; the update must still end with updating false.
        Host.server.stop();
        database.refreshStations(RuntimeEnvironment.getApplication(), 3);
        assertFalse(database.updating);
        // After the failed fetch, loading finds no stations.
        database.loadStations("", 1);
        assertEquals(0, MainActivity.stationsFiltered.size());
    }

    @Test
    public void failedRefreshKeepsTheListAndItsFavourites() throws Exception {
        // The first refresh succeeds and stores the ten stations, so a favourite can be set.
        assertTrue(database.refreshStations(RuntimeEnvironment.getApplication(), 3));
        database.setFavorite("520", "Y");
        // The same list with its first station repeated at the end.
        Path data = Files.createTempDirectory("data");
        for (File file : Host.dataFolder().listFiles()) Files.copy(file.toPath(), data.resolve(file.getName()));
        // subList(1, 2) takes the file's second line and appends it, so one id occurs twice.
        Files.write(data.resolve("slst.txt"), Files.readAllLines(data.resolve("slst.txt")).subList(1, 2), StandardOpenOption.APPEND);
        // The restart keeps the port, so the URLs in the kept list still reach the server.
        Host.startServer(data.toFile());
        // The refresh to version 4 fails on the repeated id; the old list stays, and so does its
        // favourite.
        assertFalse(database.refreshStations(RuntimeEnvironment.getApplication(), 4));
        database.loadStations("", 1);
        assertEquals(10, MainActivity.stationsFiltered.size());
        assertTrue(database.getStation("520", false).favorite);
    }
}
