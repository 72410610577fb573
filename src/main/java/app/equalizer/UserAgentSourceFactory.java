/*
 * Builds the player's HTTP data sources and wraps each one in RecordingDataSource. The wrapper
 * passes open, close, getUri and listener calls straight through and copies the bytes of every
 * read into the shared recording stream. The player asks for a new source for each load, so every
 * connection gets its own wrapper. The recording flag and stream are static fields of
 * MainActivity, shared by all wrappers and switched from outside while reads go on.
 */
package app.equalizer;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import in.solravel.allgurbaniradio.MainActivity;

import java.io.IOException;

/**
 * Makes the HTTP source of a station's stream. While MainActivity.isRecording, every byte the
 * player reads is also written to MainActivity.recordStream.
 */
public class UserAgentSourceFactory implements DataSource.Factory {
    public final String userAgent;
    public final TransferListener listener;

    public UserAgentSourceFactory(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        // A fresh DefaultHttpDataSource factory on each call sends userAgent with every request
        // and reports transfers to listener.
        return new RecordingDataSource(new DefaultHttpDataSource.Factory().setUserAgent(userAgent)
                .setTransferListener(listener).createDataSource());
    }

    public static class RecordingDataSource implements DataSource {
        public final DataSource upstream;

        public RecordingDataSource(DataSource upstream) {
            this.upstream = upstream;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int read = upstream.read(buffer, offset, length);
            // Only positive counts are written, so zero and the negative end-of-input result leave
            // the recording untouched. The bytes are copied exactly as the HTTP source returns
            // them, before any layer above parses them.
            if (read > 0 && MainActivity.isRecording) {
                try {
                    MainActivity.recordStream.write(buffer, offset, read);
                } catch (IOException e) {
                    // The recording was closed between the check and the write.
                }
            }
            // The count is returned unchanged, so playback never depends on whether the write
            // worked.
            return read;
        }

        @Override
        public void addTransferListener(TransferListener transferListener) {
            upstream.addTransferListener(transferListener);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            return upstream.open(dataSpec);
        }

        @Override
        public Uri getUri() {
            return upstream.getUri();
        }

        @Override
        public void close() throws IOException {
            upstream.close();
        }
    }
}
