/*
 * Shows the general preference screen, and when the user leaves through back or the up arrow,
 * copies three stored flags into MainActivity's static fields.
 */
package in.solravel.allgurbaniradio;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import app.equalizer.AppCompatPreferenceActivity;

public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * The default shared preferences are the same store the preference fragment writes to, so
     * these reads see the user's edits.
     */
    public SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.appContext);

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

       // The up arrow is shown only when an action bar exists, and onOptionsItemSelected handles
       // it.
       androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
       if (actionBar != null) {
           actionBar.setDisplayHomeAsUpEnabled(true);
       }

       // load settings fragment
       getFragmentManager().beginTransaction().replace(android.R.id.content, new GeneralPrefsFragment()).commit();
    }

   @Override
   public void onBackPressed() {
       // Defaults apply when a key has never been saved: SHOWPA true, SHOWAA false, ASKYN true.
       // Both exit paths repeat these same reads.
       MainActivity.showPaDialog = preferences.
               getBoolean("SHOWPA", true);
       MainActivity.showAlbumArt = preferences.
               getBoolean("SHOWAA", false);
       MainActivity.askOnStart = preferences.
               getBoolean("ASKYN", true);
       super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            MainActivity.showPaDialog = preferences.
                    getBoolean("SHOWPA", true);
            MainActivity.showAlbumArt = preferences.
                    getBoolean("SHOWAA", false);
            MainActivity.askOnStart = preferences.
                    getBoolean("ASKYN", true);
            // finish() does not pass through onBackPressed, so the flags are copied here as well.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public static class GeneralPrefsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_general);
        }
    }
}
