/*
 * FrameLayout holding a single PlayerOverlay, whose BoundAction wraps the playback controller.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public final class VideoContainer extends FrameLayout {
  public final PlayerOverlay contentView;

  public VideoContainer(Context context, PlaybackController playbackController) {
    super(context);

    contentView = new PlayerOverlay(context, new BoundAction(playbackController, (byte) 26));
    addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
  }
}
