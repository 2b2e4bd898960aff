/*
 * Passes the first-frame event and new aspect ratios to the PlayerVideoView, then asks it to redo
 * its layout.
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

/** Forwards first-frame and video-size events to the video view. */
public final class PlayerVideoViewListener implements Player.Listener {
  public final PlayerVideoView videoView;

  public PlayerVideoViewListener(PlayerVideoView videoView) {
    this.videoView = videoView;
  }

  @Override
  public void onRenderedFirstFrame() {
    videoView.getFirstFrame().markRendered();
  }

  @Override
  public void onVideoSizeChanged(VideoSize videoSize) {
    int width = videoSize.width;
    int height = videoSize.height;
    // A zero width or height is ignored, which avoids dividing by zero and leaves the previous
    // ratio in place.
    if (width == 0 || height == 0) return;
    // The width is scaled by the pixel ratio before dividing by the height, then narrowed to float.
    videoView.videoAspectRatio = (float) (width * videoSize.pixelWidthHeightRatio / height);
    videoView.updateLayout();
  }
}
