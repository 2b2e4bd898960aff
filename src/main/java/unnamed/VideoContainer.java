/*
 * FrameLayout holding a single StatsOverlay, whose BoundAction wraps the playback controller.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public final class VideoContainer extends FrameLayout {
  public final StatsOverlay contentView;

  public VideoContainer(Context context, PlaybackController playbackController) {
    super(context);

    contentView = new StatsOverlay(context, new BoundAction(playbackController, (byte) 26));
    addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
  }
}
