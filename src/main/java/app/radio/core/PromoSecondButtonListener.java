/*
 * Opens task.line4 through PromoFirstButtonListener.open, so it closes the popup and ignores a
 * missing handler in the same way as the first button.
 */
package app.radio.core;

import android.view.View;

import in.solravel.allgurbaniradio.MainActivity;

/** The promo's second button: opens the address on msg1.txt's fourth line and closes the popup. */
public class PromoSecondButtonListener implements View.OnClickListener {
    public final MainActivity.PromoTask task;

    public PromoSecondButtonListener(MainActivity.PromoTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        PromoFirstButtonListener.open(task.line4);
    }
}
