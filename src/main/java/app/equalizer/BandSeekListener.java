package app.equalizer;

import android.widget.SeekBar;

public class BandSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final EqualizerController equalizer;

    public BandSeekListener(EqualizerController equalizer){
        this.equalizer = equalizer;
    }

    /**
     * Forwards every change, from the user or from code, since z is not checked.
     */
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        equalizer.onBandSeekChanged(seekBar, i);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
