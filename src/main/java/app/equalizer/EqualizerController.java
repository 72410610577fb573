/*
 * Holds one audio Equalizer, five saved band levels and an on/off flag, loaded from default
 * preferences under "EQ" and "B1" to "B5". createEqualizer has to succeed first: the slider and
 * apply methods check for a null equalizer, and bandCount stays 0 until showEqualizerDialog reads
 * it. The dialog connects a switch, a reset button, five band sliders and a music-volume slider to
 * listener objects built with this controller. Slider positions 0 to 100 map linearly onto the
 * equalizer's level range, and 50 is the centre. applyEnabled pushes the saved levels and turns
 * the effect on or off.
 */
package app.equalizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import in.solravel.allgurbaniradio.MainActivity;
import in.solravel.allgurbaniradio.R;

public class  EqualizerController {
    public Equalizer equalizer=null;
    /**
     * Saved level per band, in the equalizer's own level units; index i matches band i, slider i
     * and label i.
     */
    public int[] bandLevels=new int[5];
    public boolean enabled=false;
    public AudioManager audioManager;
    /**
     * Shared scratch value: it holds a slider position while the dialog is built and a band level
     * after onBandSeekChanged.
     */
    public int progress = 0;
    public Context context;
    public Switch enableSwitch=null;
    public Button flatButton = null;
    /**
     * These are placeholders until showEqualizerDialog replaces them with the equalizer's real
     * band level range.
     */
    public int minLevel = 0;
    public int maxLevel = 100;
    public SeekBar volumeSeekBar = null;
    public SeekBar[] bandSeekBars = new SeekBar[5];
    public TextView[] bandLabels = new TextView[5];
    public TextView[] bandHeaders = new TextView[5];
    /**
     * Stays 0 until the dialog is shown with an equalizer present, so the band loops in
     * onBandSeekChanged and updateBandViews do nothing before that.
     */
    public int bandCount=0;
    public EqualizerController (Context context) {
        this.context = context;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.appContext);
        enabled = sp.getBoolean("EQ", false);
        bandLevels[0] = sp.getInt("B1", 0);
        bandLevels[1] = sp.getInt("B2", 0);
        bandLevels[2] = sp.getInt("B3", 0);
        bandLevels[3] = sp.getInt("B4", 0);
        bandLevels[4] = sp.getInt("B5", 0);
        audioManager = (AudioManager) MainActivity.instance.getSystemService(Context.AUDIO_SERVICE);
       }

    public void showEqualizerDialog()   {
        LayoutInflater inflater;
        AlertDialog.Builder dlg;
        View dlgView;
       // Any failure here, such as a missing view id, is caught at the end and only logged, and
       // then no dialog is shown.
       try {
          dlg = new AlertDialog.Builder(context, R.style.EQDlgColor);
          inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          dlgView = inflater.inflate(R.layout.activity_ge,null);
          enableSwitch = dlgView.findViewById(R.id.switch1);
          audioManager = (AudioManager) MainActivity.instance.getSystemService(Context.AUDIO_SERVICE);
          enableSwitch.setOnCheckedChangeListener(new EqualizerToggleListener(this));
          flatButton = dlgView.findViewById(R.id.flat);
          flatButton.setOnClickListener(new EqualizerResetListener(this));
          bandSeekBars[0] =  dlgView.findViewById(R.id.slider_1);
          bandLabels[0] = dlgView.findViewById(R.id.slider_label_1);
          bandHeaders[0] = dlgView.findViewById(R.id.slider_hdr_1);
          bandSeekBars[1] =  dlgView.findViewById(R.id.slider_2);
          bandLabels[1] = dlgView.findViewById(R.id.slider_label_2);
          bandHeaders[1] = dlgView.findViewById(R.id.slider_hdr_2);
          bandSeekBars[2] = dlgView.findViewById(R.id.slider_3);
          bandLabels[2] = dlgView.findViewById(R.id.slider_label_3);
          bandHeaders[2] = dlgView.findViewById(R.id.slider_hdr_3);
          bandSeekBars[3] = dlgView.findViewById(R.id.slider_4);
          bandLabels[3] = dlgView.findViewById(R.id.slider_label_4);
          bandHeaders[3] = dlgView.findViewById(R.id.slider_hdr_4);
          bandSeekBars[4] = dlgView.findViewById(R.id.slider_5);
          bandLabels[4] = dlgView.findViewById(R.id.slider_label_5);
          bandHeaders[4] = dlgView.findViewById(R.id.slider_hdr_5);
          for (int i = 0; i < 5; i++) {
              bandSeekBars[i].setOnSeekBarChangeListener(new BandSeekListener(this));
          }
          volumeSeekBar = dlgView.findViewById(R.id.volSeekBaar);
          // The slider's maximum is the music stream's maximum index, so each position is exactly
          // one volume step.
          volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
          volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
          volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
          // Without an equalizer, the band sliders and labels keep their layout defaults, and the
          // level range stays at 0 to 100.
          if (equalizer == null) {
               Log.d("MUSIC", "Equalizer not init");
          } else {
                   bandCount = equalizer.getNumberOfBands();


                   short[] bandRange =equalizer.getBandLevelRange();
                   minLevel = bandRange[0];
                   maxLevel = bandRange[1];
                      for (int i = 0; i < bandCount; i++) {
                       // An equalizer with more than five bands shows only its first five, because
                       // there are only five sets of views.
                       if (i >= 5) {
                           break;
                       }
                          int[] freqRange;
                          freqRange = equalizer.getBandFreqRange((short) i);
                          String vd = "0db";
                          // Position 50 stands for a flat band at 0 dB.
                          progress = 50;
                              // Slider position is rounded first; the dB label is derived from that rounded value
                              if (bandLevels[i] > 0) {
                                  // Example: range -1500 to 1500 and a saved level of 600 give
                                  // scaled = round(600/1500*50) = 20, so the position is 70 and
                                  // the label is "+6db".
                                  double scaled = Math.round(bandLevels[i] * 1.0 / maxLevel * 50.0);
                                  progress = (int) scaled + 50;
                                  vd = "+" + Math.round(scaled * 0.3) + "db";
                              } else if (bandLevels[i] < 0) {
                                  double scaled = Math.round(bandLevels[i] * 1.0 / minLevel * 50.0);
                                  progress = 50 - (int) scaled;
                                  vd = "-" + Math.round(scaled * 0.3) + "db";
                              }
                              bandSeekBars[i].setProgress(progress);
                              // The saved level is applied again so the equalizer matches the
                              // slider that was just set.
                              equalizer.setBandLevel((short) i, (short) bandLevels[i]);
                              // The first band is labelled with its lower edge, the last with the
                              // larger edge, and the rest with the midpoint of their frequency
                              // range.
                              bandLabels[i].setText(
                                      (i == 0 ? formatFrequency(freqRange[0]) : (i == 4 ?
                                              formatFrequency(freqRange[1] > freqRange[0] ? freqRange[1] : freqRange[0]) :
                                              formatFrequency((freqRange[1] + freqRange[0]) / 2))));
                              bandHeaders[i].setText(vd);
                      }
          }
          // The switch is set after its listener is registered, so the listener runs if this
          // changes its state.
          enableSwitch.setChecked(enabled);
         dlg.setView(dlgView);
         dlg.setPositiveButton("OK", new EqualizerSaveListener(this));
         dlg.setOnCancelListener(new CancelListener(this));
         dlg.show();
      } catch (Exception ert) {
        Log.d("MUSIC", "err 01 " + ert.getMessage());
    }
  }
    /**
     * Takes milliHertz. Integer division truncates: 60000 gives "60Hz", 3600000 gives "3kHz", and
     * anything under 1000 gives "--".
     */
    public String formatFrequency(int m) {
        if (m < 1000) return "--";
        if (m < 1000000) return String.valueOf(m / 1000) + "Hz";
        return String.valueOf(m / 1000000) + "kHz";
    }

    public void onBandSeekChanged(SeekBar seekBar, int progress) {
        try {
            if (equalizer != null) {
                // Example: range -1500 to 1500 and position 70 give -1500 + 3000*70/100 = 600.
                this.progress = minLevel + (((this.maxLevel - minLevel) * progress) / 100);
                for (int i = 0; i < bandCount; i++) {
                    if (bandSeekBars[i] == seekBar) {
                        bandLevels[i] = this.progress;
                        equalizer.setBandLevel((short) i, (short) this.progress);
                        // Position 70 gives "+6db". Position 50 gives "0db", and positions below
                        // 50 carry their own minus sign.
                        bandHeaders[i].setText(((progress > 50 ? "+" : "")+ (Math.round((progress - 50) * 0.3)))+"db");
                        break;
                    }
                }
            }
        } catch (Exception ert) {
            Log.d("MUSIC", "equ err " + ert.getMessage());
        }
    }

    public void updateBandViews(boolean unset) {
        try {
            for (int i = 0; i < bandCount; i++) {
                // With no equalizer, each band starts at level 0.
                int p = equalizer != null ? equalizer.getBandLevel((short) i) : 0;
                // When disabled and not asked to unset, only a positive saved level replaces the
                // equalizer's reading.
                if (!enabled && !unset) {
                    if (bandLevels[i] > 0) p = bandLevels[i];
                }
                // Example: level 600 over a 3000-wide range gives 600*100/3000 + 50 = 70.
                p = (p * 100) / (maxLevel - minLevel) + 50;

                bandSeekBars[i].setProgress(p);

                bandHeaders[i].setText(((p > 50) ? "+" : "")+ Math.round(((p - 50) * 0.3))+"db");
            }
        } catch (Exception ert) {
        }
    }
    /**
     * When enabled, writes up to five saved levels before turning the effect on. Otherwise it only
     * turns off an equalizer that already exists.
     */
    public void applyEnabled() {
        if (enabled && equalizer != null) {
            short bands = equalizer.getNumberOfBands();
            for (int i = 0; i < bands; i++) {
                if (i >= 5) break;
                equalizer.setBandLevel((short) i, (short) bandLevels[i]);
            }
            equalizer.setEnabled(true);
        } else {
            if (equalizer == null) return;
            equalizer.setEnabled(false);
        }

    }

    public void createEqualizer(int audioSessionId) {
        try  {
            // The equalizer is created at priority 5 on the given session. If creation fails, the
            // field keeps its earlier value, which is null at first.
            equalizer = new Equalizer(5, audioSessionId);
        } catch (Exception ert) {
        }

    }

}
