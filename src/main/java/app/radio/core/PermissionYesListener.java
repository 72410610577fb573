/*
 * Requests WRITE_EXTERNAL_STORAGE on the shared MainActivity.instance. The activity's
 * onRequestPermissionsResult must check for the same 8977 code to go on with recording after the
 * user answers.
 */
package app.radio.core;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import in.solravel.allgurbaniradio.MainActivity;

/** "Yes" on the storage prompt: asks Android for the permission; the answer comes back as 8977. */
public class PermissionYesListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(MainActivity.instance,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8977);
    }
}
