/*
 * Closes the storage permission prompt without asking Android, so no permission request goes out.
 */
package app.radio.core;

import android.content.DialogInterface;

/** "No" on the storage prompt: closes it. */
public class PermissionNoListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
