/*
 * Opens a link from the promo task's text and closes the popup. open is the routine both promo
 * buttons share, and each button reads its line from the task when clicked.
 */
package app.radio.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import in.solravel.allgurbaniradio.MainActivity;

/** The promo's first button: opens the address on msg1.txt's second line and closes the popup. */
public class PromoFirstButtonListener implements View.OnClickListener {
    public final MainActivity.PromoTask task;

    public PromoFirstButtonListener(MainActivity.PromoTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        open(task.line2);
    }

    /** Shared with the second button, which opens line 4. */
    static void open(String link) {
        // Dismissed first, so the popup closes even when no app can open the link.
        MainActivity.instance.popup.dismiss();
        try {
            // trim drops spaces or line-end characters around the link. A link that no app handles
            // is swallowed by the catch below and does nothing more.
            MainActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim())));
        } catch (ActivityNotFoundException e) {
        }
    }
}
