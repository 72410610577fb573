/*
 * Background task that points MainActivity.metadataCache at a stream url, refreshes it, and copies
 * the fetched title into the current station's subtitle and remark. It then publishes progress so
 * that, on the UI thread, the media controller is asked to skip to queue item -2. Failures in
 * either step are ignored.
 */
package app.equalizer;

import android.os.AsyncTask;

import in.solravel.allgurbaniradio.MainActivity;

public class StationInfoTask extends AsyncTask<String, String, String> {
    public String url;
    public String result;

    public StationInfoTask(String url,boolean dummy){
        this.result = "";
        this.url = url;
    }

    @Override
    public String doInBackground(String... strings) {

        try {
            if(MainActivity.metadataCache != null){
                MainActivity.metadataCache.url = url;
                MainActivity.metadataCache.refresh();
                result = MainActivity.metadataCache.getTitle();
                MainActivity.currentStation.subtitle = result;
                MainActivity.currentStation.remark = result;
            }
        }catch (Exception ee){
        }
        publishProgress("go");
        return "Bye";
    }

    public void onProgressUpdate(String... strings) {
        try {
            MainActivity.instance.mediaBrowser.getTransportControls().skipToQueueItem(-2L);
        }catch (Exception e){
        }
    }
}
