/*
 * Wraps a Timeline and, after the wrapped timeline fills a Window, replaces that window's media
 * item with the one given at construction.
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.ForwardingTimeline;

public final class MediaItemOverridingTimeline extends ForwardingTimeline {

  public final MediaItem mediaItem;

  public MediaItemOverridingTimeline(Timeline timeline, MediaItem mediaItem) {
    super(timeline);
    this.mediaItem = mediaItem;
  }

  @Override
  public Timeline.Window getWindow(int windowIndex, Timeline.Window window, long defaultPositionProjectionUs) {
    super.getWindow(windowIndex, window, defaultPositionProjectionUs);
    // Every window index gets the same media item, and the caller's Window is changed in place.
    MediaItem.LocalConfiguration properties = (window.mediaItem = mediaItem).localConfiguration;
    return window;
  }
}
