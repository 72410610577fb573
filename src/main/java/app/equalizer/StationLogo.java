/*
 * Decodes a station's logo on each call: the database maps the media id to a drawable resource id,
 * which is decoded with the app context's resources, and nothing is cached.
 */
package app.equalizer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.solravel.allgurbaniradio.MainActivity;

/**
 * A station's logo for a media id.
 */
public final class StationLogo {

    /** The logo bitmap of the station with this media id; p999 for an unknown id. */
    public static Bitmap bitmapFor(String mediaId) {
        return BitmapFactory.decodeResource(MainActivity.appContext.getResources(),
                MainActivity.database.getGenreIconId(mediaId));
    }
}
