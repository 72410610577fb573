/*
 * The positive-button handler opens the link stored in the Share_link string resource with an
 * ACTION_VIEW intent. It is started from MainActivity.instance, so that activity has to exist when
 * the click happens.
 */
package app.equalizer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import in.solravel.allgurbaniradio.MainActivity;
import in.solravel.allgurbaniradio.R;

//-------------Update Yes click
public class  ShareClickListener  implements DialogInterface.OnClickListener {
    public ShareClickListener(UpdateCheckTask task)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.instance.getString(R.string.Share_link)));
        MainActivity.instance.startActivity(browserIntent);

    }
}
