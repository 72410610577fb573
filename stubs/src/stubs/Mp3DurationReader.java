package stubs;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Host stand-in for the device's media metadata reader: Robolectric's MediaMetadataRetriever
 * answers nothing it was not told. This one reads an MP3 file's duration from its MPEG audio
 * (Layer III) frame headers, skipping bytes between frames. Registered through
 * robolectric.properties.
 */
@Implements(MediaMetadataRetriever.class)
public class Mp3DurationReader extends ShadowMediaMetadataRetriever {
    static final int[] KBPS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    static final int[] KBPS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    static final int[] RATES = {44100, 48000, 32000};
    String path;

    @Override
    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        path = uri.getPath();
        super.setDataSource(context, uri);
    }

    @Override
    @Implementation
    protected String extractMetadata(int keyCode) {
        String known = super.extractMetadata(keyCode);
        if (known != null || keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION
                || path == null || !new File(path).isFile()) {
            return known;
        }
        try {
            // The duration is summed from the MPEG Layer III frame headers of the whole file, and
            // any other format gives null, where Android's own retriever reads the duration of
            // every format its extractors support.
            long ms = durationMs(Files.readAllBytes(new File(path).toPath()));
            return ms < 0 ? null : String.valueOf(ms);
        } catch (IOException e) {
            return null;
        }
    }

    /** The summed length of the Layer III frames in ms, or -1 when there is none. */
    static long durationMs(byte[] b) {
        long samples = 0;
        int rate = 0;
        for (int i = 0; i + 4 <= b.length; ) {
            int h = (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
            int version = h >> 19 & 3;  // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
            int bitrate = h >> 12 & 15;
            int rateIndex = h >> 10 & 3;
            if ((h & 0xFFE00000) != 0xFFE00000 || version == 1 || (h >> 17 & 3) != 1
                    || bitrate == 0 || bitrate == 15 || rateIndex == 3) {
                i++;
                continue;
            }
            rate = RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int frameSamples = version == 3 ? 1152 : 576;
            int kbps = (version == 3 ? KBPS_V1 : KBPS_V2)[bitrate];
            samples += frameSamples;
            i += frameSamples / 8 * kbps * 1000 / rate + (h >> 9 & 1);
        }
        return rate == 0 ? -1 : samples * 1000 / rate;
    }
}
