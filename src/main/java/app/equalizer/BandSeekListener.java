package app.equalizer;

import android.widget.SeekBar;

public class BandSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final EqualizerController equalizer;

    public BandSeekListener(EqualizerController equalizer){
        this.equalizer = equalizer;
    }

    /**
     * Forwards every change, from the user or from code, since fromUser is not checked.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        equalizer.onBandSeekChanged(seekBar, progress);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
