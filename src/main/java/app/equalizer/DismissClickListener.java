/*
 * Handler for the update prompt's negative button; it stores nothing, and a click only closes the
 * dialog.
 */
package app.equalizer;

import android.content.DialogInterface;

//-----------Update check "No" click
public class DismissClickListener  implements DialogInterface.OnClickListener {
    public DismissClickListener(UpdateCheckTask task)
    {
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {

    }
}
