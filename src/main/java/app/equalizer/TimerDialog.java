/*
 * Shows a sleep-timer dialog whose title shows the time left. Set records the chosen duration and
 * start time in MainActivity and schedules sleepTimerTask on the main handler. Clear removes
 * pending callbacks and zeroes the duration. Close only dismisses the dialog.
 */
package app.equalizer;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import in.solravel.allgurbaniradio.MainActivity;
import in.solravel.allgurbaniradio.R;

/**
 * Sleep timer. State lives in MainActivity statics: sleepTimerDuration is the chosen duration in ms
 * and sleepTimerStart is when it was set.
 */
public class TimerDialog {
    public Context context;
    /**
     * Assigned each time the dialog is shown. The Set handler reads the checked option from it.
     */
    public RadioGroup radioGroup;

    public TimerDialog(Context context){
        this.context = context;
    }
    public void showTimerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Set dialog icon
        builder.setIcon(R.mipmap.ic_launcher_round);
        String string = "";
        if (MainActivity.sleepTimerDuration > 0) {
            // Whole minutes left, rounded down. For example, a 1800000 ms timer set 600000 ms ago
            // gives 1200000 / 60000 = 20, shown as " (20 minutes left)".
            long minutesLeft = (MainActivity.sleepTimerDuration - (System.currentTimeMillis() - MainActivity.sleepTimerStart)) / 60000;
            // Anything under two whole minutes, including a timer already past its end, shows as
            // one minute.
            if (minutesLeft < 2) {
                string = " (1 minute left)";
            } else {
                string = " (" + minutesLeft + " minutes left)";
            }
        }

        builder.setTitle("Sleep Timer" + string);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View timerView = layoutInflater.inflate(R.layout.timerdialog, null);
        radioGroup = (RadioGroup) timerView.findViewById(R.id.timerDlgRadioGrp);
        builder.setView(timerView);
        builder.setPositiveButton( "Set", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        // getCheckedRadioButtonId returns -1 when no option is checked. Only the
                        // toast is shown and no timer is set.
                        if (selectedId == -1) {
                            Toast.makeText(context, "Please Select Time", Toast.LENGTH_SHORT).show();
                        } else {
                            // The message starts as "3 Hours" so that the default branch needs no
                            // message of its own.
                            String msg = "3 Hours";
                            switch (selectedId) {
                                case R.id.timer15m:
                                    MainActivity.sleepTimerDuration = 900000;
                                    msg = "15 Minutes";
                                    break;
                                case R.id.timer30m:
                                    MainActivity.sleepTimerDuration = 1800000;
                                    msg = "30 Minutes";
                                    break;
                                case R.id.timer1h:
                                    MainActivity.sleepTimerDuration = 3600000;
                                    msg = "1 Hour";
                                    break;
                                case R.id.timer2h:
                                    MainActivity.sleepTimerDuration = 7200000;
                                    msg = "2 Hours";
                                    break;
                                // Any other checked button, meaning the remaining option, gives 3
                                // hours (10800000 ms).
                                default:
                                    MainActivity.sleepTimerDuration = 10800000;
                                    break;
                            }
                            showToast("Timer Set for " + msg);
                            // Must be set together with sleepTimerDuration so the title countdown
                            // measures from this moment.
                            MainActivity.sleepTimerStart  = System.currentTimeMillis();
                            MainActivity.mainHandler.postAtTime(MainActivity.instance.sleepTimerTask, System.currentTimeMillis() + MainActivity.sleepTimerDuration);
                            // Runs sleepTimerTask after the chosen duration; for example, 1800000
                            // ms for 30 minutes.
                            MainActivity.mainHandler.postDelayed(MainActivity.instance.sleepTimerTask, MainActivity.sleepTimerDuration);
                            dialog.dismiss();
                        }
                    }
                }
        );
        builder.setNegativeButton("Clear", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removes every pending callback and message on mainHandler, not only the sleep
                // task. Zeroing the duration then stops the title countdown.
                MainActivity.mainHandler.removeCallbacksAndMessages(null);
                MainActivity.sleepTimerDuration = 0;
                showToast("Timer Cleared");
                dialog.dismiss();
            }
        });

        builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void showToast(String msg){
        Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
    }
}
