/*
 * Holds a BaseMediaSource together with its MediaSourceCaller and MediaSourceEventListener, all
 * three fixed at construction.
 */
package unnamed;

import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

public final class ComponentBundle {
  public final BaseMediaSource host;
  public final MediaSource.MediaSourceCaller state;
  public final MediaSourceEventListener controller;

  public ComponentBundle(BaseMediaSource host, MediaSource.MediaSourceCaller state, MediaSourceEventListener controller) {
    this.host = host;
    this.state = state;
    this.controller = controller;
  }
}
