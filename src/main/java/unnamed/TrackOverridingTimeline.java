/*
 * Wraps a Timeline and, after the wrapped timeline fills a Window, replaces that window's track
 * with the one given at construction.
 */
package unnamed;

public final class TrackOverridingTimeline extends ForwardingTimeline {

  public final Track track;

  public TrackOverridingTimeline(Timeline timeline, Track track) {
    super(timeline);
    this.track = track;
  }

  @Override
  public Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
    super.getWindow(windowIndex, window, defaultPositionProjectionUs);
    // Every window index gets the same track, and the caller's Window is changed in place.
    TrackProperties properties = (window.track = track).properties;
    return window;
  }
}
