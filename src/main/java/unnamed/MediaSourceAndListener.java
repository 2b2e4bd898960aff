/*
 * Holds a BaseMediaSource together with its MediaSourceCaller and MediaSourceEventListener, all
 * three fixed at construction.
 */
package unnamed;

import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

public final class MediaSourceAndListener {
  public final BaseMediaSource mediaSource;
  public final MediaSource.MediaSourceCaller caller;
  public final MediaSourceEventListener eventListener;

  public MediaSourceAndListener(BaseMediaSource mediaSource, MediaSource.MediaSourceCaller caller, MediaSourceEventListener eventListener) {
    this.mediaSource = mediaSource;
    this.caller = caller;
    this.eventListener = eventListener;
  }
}
