/*
 * Wraps a Timeline and, after the wrapped timeline fills a Window, replaces that window's track
 * with the one given at construction.
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.ForwardingTimeline;

public final class TrackOverridingTimeline extends ForwardingTimeline {

  public final MediaItem track;

  public TrackOverridingTimeline(Timeline timeline, MediaItem track) {
    super(timeline);
    this.track = track;
  }

  @Override
  public Timeline.Window getWindow(int windowIndex, Timeline.Window window, long defaultPositionProjectionUs) {
    super.getWindow(windowIndex, window, defaultPositionProjectionUs);
    // Every window index gets the same track, and the caller's Window is changed in place.
    MediaItem.LocalConfiguration properties = (window.mediaItem = track).localConfiguration;
    return window;
  }
}
