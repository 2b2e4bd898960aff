/*
 * Single-method callback that takes a MediaSource and a Timeline.
 */
package unnamed;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;

public interface ResultCallback {

  void onResult(MediaSource source, Timeline timeline);
}
