/*
 * Dismisses the promo popup through the shared MainActivity.instance, so the popup must already
 * exist there when the button is tapped.
 */
package app.radio.core;

import android.view.View;

import in.solravel.allgurbaniradio.MainActivity;

/** The promo popup's close button. */
public class PromoCloseListener implements View.OnClickListener {
    public final MainActivity.PromoTask task;

    public PromoCloseListener(MainActivity.PromoTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        MainActivity.instance.popup.dismiss();
    }
}
