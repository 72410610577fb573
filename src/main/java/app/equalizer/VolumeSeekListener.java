/*
 * Sets the music stream volume to each seek bar position, whether the change comes from the user
 * or from code. The progress value is used as the volume index directly, and no UI flags are
 * passed.
 */
package app.equalizer;

import android.media.AudioManager;
import android.widget.SeekBar;

public class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener{
    public final EqualizerController equalizer;

    public VolumeSeekListener(EqualizerController equalizer){
        this.equalizer = equalizer;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        equalizer.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
