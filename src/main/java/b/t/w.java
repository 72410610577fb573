package b.t;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.solravel.allgurbaniradio.MainActivity;

/**
 * Small helpers: a station's logo for a media id, and a state check.
 */
public final class w {

    /** The logo bitmap of the station with this media id; p999 for an unknown id. */
    public static Bitmap b(String mediaId) {
        return BitmapFactory.decodeResource(MainActivity.appContext.getResources(),
                MainActivity.database.getGenreIconId(mediaId));
    }

    /** Throws IllegalStateException when the condition does not hold. */
    public static void b(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }
}
