/*
 * Resets every equalizer band to level 0 when the view is clicked, then redraws the band views.
 * With no equalizer the loop is skipped but the views still refresh, and any failure is only
 * logged.
 */
package app.equalizer;

import android.util.Log;
import android.view.View;

public class EqualizerResetListener implements View.OnClickListener {
    public final EqualizerController equalizer;

    public EqualizerResetListener(EqualizerController equalizer){
        this.equalizer = equalizer;
    }

    @Override
    public void onClick(View view) {

        try {
            if (equalizer.equalizer != null) {
                for (int i = 0; i < equalizer.bandCount; i++) {
                    equalizer.equalizer.setBandLevel((short) i, (short) 0);
                }
            }
            equalizer.updateBandViews(true);
        } catch (Exception e) {
            Log.d("MUSIC", "err 00" + e.getMessage());
        }


    }
}
