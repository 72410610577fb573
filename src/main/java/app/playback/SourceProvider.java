package app.playback;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;

/**
 * Supplies the same source on every call to createDataSource(); the ExoPlayback argument is not stored.
 */
public class SourceProvider
    implements DataSource.Factory {

  public final FileDataSource source;

  public SourceProvider(ExoPlayback exoPlayback, FileDataSource source) {
    this.source = source;
  }

  @Override
  public DataSource createDataSource() {
    return source;
  }
}
