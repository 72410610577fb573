/*
 * Saves up to five band levels from the controller's bandLevels into default shared preferences,
 * under keys B1 to B5, when a dialog button is clicked.
 */
package app.equalizer;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import in.solravel.allgurbaniradio.MainActivity;

public class EqualizerSaveListener implements DialogInterface.OnClickListener{
    public final EqualizerController equalizer;

    public EqualizerSaveListener(EqualizerController equalizer){
        this.equalizer = equalizer;
    }

    public void onClick(DialogInterface dialogInterface, int paramInt) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.appContext).edit();
        // Each key is written only if bandCount covers its index. With 3 bands only B1 to B3 are
        // written, and any stored B4 or B5 keeps its earlier value.
        if (equalizer.bandCount > 4) {
            editor.putInt("B5", equalizer.bandLevels[4]);
        }
        if (equalizer.bandCount > 3) {
            editor.putInt("B4", equalizer.bandLevels[3]);
        }
        if (equalizer.bandCount > 2) {
            editor.putInt("B3", equalizer.bandLevels[2]);
        }
        if (equalizer.bandCount > 1) {
            editor.putInt("B2", equalizer.bandLevels[1]);
        }
        if (equalizer.bandCount > 0) {
            editor.putInt("B1", equalizer.bandLevels[0]);
        }
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }
}
