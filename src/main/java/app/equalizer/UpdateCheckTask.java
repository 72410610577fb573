/*
 * doInBackground publishes one progress update and returns "bye". The update runs on the UI thread
 * and shows the new-version dialog, whose Yes and No buttons go to ShareClickListener and
 * DismissClickListener. The dialog is built from MainActivity.appContext.
 */
package app.equalizer;

import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import in.solravel.allgurbaniradio.MainActivity;

public class UpdateCheckTask extends AsyncTask<String, String, String> {

    @Override
    public String doInBackground(String... aurl) {
        try{

            publishProgress("Go..");
        } catch (Exception es) {

        }
        return "bye";
    }



    @Override
    public void onProgressUpdate(String... sProgress) {
        AlertDialog.Builder UpgradeDlg = new AlertDialog.Builder(MainActivity.appContext);
        UpgradeDlg.setIcon(android.R.drawable.ic_dialog_alert);
        UpgradeDlg.setTitle("New Version Available");
        UpgradeDlg.setMessage("Update it now? ");
        UpgradeDlg.setPositiveButton("Yes", new ShareClickListener(this));
        UpgradeDlg.setNegativeButton("No", new DismissClickListener(this));
        UpgradeDlg.show();

    }
}
