package app.equalizer;

import android.content.DialogInterface;
import android.os.AsyncTask;

import in.solravel.allgurbaniradio.MainActivity;

public class UpdateCheckTask extends AsyncTask<String, String, String> {

    @Override
    public String doInBackground(String... aurl) {
        try{

            // Always publishes exactly once, so the dialog is always shown and the result is
            // always "bye".
            publishProgress("Go..");
        } catch (Exception es) {

        }
        return "bye";
    }



    /**
     * The dialog is built here because onProgressUpdate runs on the UI thread, unlike
     * doInBackground.
     */
    @Override
    public void onProgressUpdate(String... sProgress) {
        MainActivity ggg =  MainActivity.instance;
        b.b.k.l.a_2 UpgradeDlg = new b.b.k.l.a_2(MainActivity.appContext);
        UpgradeDlg.a.c = android.R.drawable.ic_dialog_alert;
        UpgradeDlg.a.f = "New Version Available";
        UpgradeDlg.a.h = "Update it now? ";
        DialogInterface.OnClickListener yes = new ShareClickListener(this);
        UpgradeDlg.a.i = "Yes";
        UpgradeDlg.a.k = yes;
        DialogInterface.OnClickListener no = new DismissClickListener(this);
        UpgradeDlg.a.l = "No";
        UpgradeDlg.a.n = no;
        UpgradeDlg.b();

    }
}
