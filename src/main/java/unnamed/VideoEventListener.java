/*
 * Receives video playback events, and every method does nothing by default, so an implementer
 * overrides only the events it needs.
 */
package unnamed;

import androidx.media3.common.VideoSize;

public interface VideoEventListener {

  default void onPlaybackStarted() {}

  default void onPlaybackStopped() {}

  default void onPlaybackReset() {}

  default void onVideoSizeChanged(VideoSize videoSize) {}

  VideoEventListener NO_OP = new NoOpVideoEventListener();
}
