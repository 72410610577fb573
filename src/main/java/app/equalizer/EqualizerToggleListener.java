/*
 * Stores the equalizer switch state under the preference key EQ, then copies it into the
 * controller and has the controller apply it. Any exception is ignored.
 */
package app.equalizer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import in.solravel.allgurbaniradio.MainActivity;

public class EqualizerToggleListener implements  CompoundButton.OnCheckedChangeListener {

    public final EqualizerController equalizer;

    public EqualizerToggleListener(EqualizerController equalizer){
        this.equalizer = equalizer;
    }
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.appContext).edit();
            editor.putBoolean("EQ", isChecked);
            // The value is saved before applyEnabled runs, so the stored state changes even if
            // applying it throws.
            editor.commit();// Applying edits
            equalizer.enabled =isChecked;
            equalizer.applyEnabled();
        } catch (Exception unused) {
        }
    }
}
