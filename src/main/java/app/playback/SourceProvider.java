package app.playback;

import c.b.a.a.v0.g;
import c.b.a.a.v0.p;

/**
 * Supplies the same source on every call to a(); the ExoPlayback argument is not stored.
 */
public class SourceProvider
    implements g.a_2 {

  public final p source;

  public SourceProvider(ExoPlayback exoPlayback, p source) {
    this.source = source;
  }

  @Override
  public g a() {
    return source;
  }
}
