package stubs;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Host stand-in for the audio device's equalizer: Robolectric's Equalizer has five bands whose
 * levels round-trip, but reads its level range and band frequencies as 0. This device answers a
 * range of -15 dB to +15 dB (in millibels) and five bands around 60 Hz, 230 Hz, 910 Hz, 3.6 kHz
 * and 14 kHz (in millihertz). Registered through robolectric.properties.
 */
@Implements(Equalizer.class)
public class EqualizerDevice extends ShadowEqualizer {
    static final int[] BAND_EDGES = {30000, 120000, 460000, 1800000, 7000000, 20000000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        int which = key.getInt(0);
        if (which == Equalizer.PARAM_LEVEL_RANGE) {
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            // A fixed range of -1500 to 1500 millibels, where a real device's Equalizer reports a
            // range of its own, which varies by device.
            value.putShort((short) -1500).putShort((short) 1500).flip();
            return Optional.of(value);
        }
        if (which == Equalizer.PARAM_BAND_FREQ_RANGE && key.capacity() >= 8) {
            int band = key.getInt(4);
            ByteBuffer value = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
            value.putInt(BAND_EDGES[band]).putInt(BAND_EDGES[band + 1] - 1).flip();
            return Optional.of(value);
        }
        return super.getDefaultParameter(parameter);
    }
}
