/*
 * Starts the app on the shipped data before each test, then checks what MainActivity shows: the
 * ten stations fetched from the server, the drawer's favourites and religious genres, and search
 * by name. shownIds reads the static MainActivity.stationsFiltered, so each check sees the
 * filtered list in its shown order.
 */
package in.solravel.allgurbaniradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.material.navigation.NavigationView;

import app.radio.core.StationEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.Host;

/** Jobs 1, 4 and 5: the list from the server, the drawer's genres, and search. */
@RunWith(RobolectricTestRunner.class)
public class StationListTest {
    MainActivity main;

    @Before
    public void start() throws Exception {
        main = Host.start(Host.dataFolder()).get();
    }

    static List<String> shownIds() {
        List<String> ids = new ArrayList<>();
        for (StationEntry station : MainActivity.stationsFiltered) ids.add(station.id);
        return ids;
    }

    @Test
    public void firstLaunchFillsTheListFromTheServer() {
        ListView list = main.findViewById(R.id.list);
        // The adapter has exactly the ten stations of the shipped list.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Harmandir Sahib Live", MainActivity.stationsFiltered.get(0).name);
        assertEquals(128, MainActivity.stationsFiltered.get(0).bitrate);
        // Host.describe writes each row as name | text view, so this checks the second station's
        // subtitle and bitrate as shown.
        assertTrue(Host.describe(main).contains("Kids Kahaniyan | 64 Kbps"));
    }

    @Test
    public void drawerGenresShowFavouritesAndReligiousOnly() {
        // The favourite is set through the database before the drawer item is chosen, so the
        // favourites filter has one station to show.
        MainActivity.database.setFavorite("520", "Y");
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.navFav));
        Host.settle();
        assertEquals(List.of("520"), shownIds());
        // The drawer choice is saved as M_GEN (5 for favourites, 0 for religious). Because the
        // default read here is 1, a value that was never saved would fail.
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(main).getInt("M_GEN", 1));

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.navReligious));
        Host.settle();
        assertEquals(List.of("100", "205", "310", "730", "940"), shownIds());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(main).getInt("M_GEN", 1));
    }

    @Test
    public void searchFiltersByName() {
        SearchView search = (SearchView) MainActivity.optionsMenu.findItem(R.id.action_search).getActionView();
        // The query filters without being submitted. "SUFI" finds station 730, so matching ignores
        // case.
        search.setQuery("SUFI", false);
        assertEquals(List.of("730"), shownIds());
        search.setQuery("radio", false);
        assertEquals(List.of("310"), shownIds());
    }
}
