/*
 * Passes the first-frame event and new aspect ratios to the PlayerSource, then asks it to redo its
 * layout.
 */
package unnamed;

/** Forwards first-frame and video-size events to the video view. */
public final class VideoEventListener2 implements VideoEventListener {
  public final PlayerSource videoView;

  public VideoEventListener2(PlayerSource videoView) {
    this.videoView = videoView;
  }

  @Override
  public void onRenderedFirstFrame() {
    videoView.getFirstFrame().markRendered();
  }

  @Override
  public void onVideoSizeChanged(yd0 videoSize) {
    int width = videoSize.a;
    int height = videoSize.b;
    // A zero width or height is ignored, which avoids dividing by zero and leaves the previous
    // ratio in place.
    if (width == 0 || height == 0) return;
    // The width is scaled by c before dividing by the height, then narrowed to float.
    videoView.videoAspectRatio = (float) (width * videoSize.c / height);
    videoView.updateLayout();
  }
}
