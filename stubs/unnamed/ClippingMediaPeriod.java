/*
 * Stand-in for the members of media3's ClippingMediaPeriod that ClippingSampleStream reads (they are
 * package-private there): the clip bounds, the pending initial discontinuity and the clipped
 * buffered position of the wrapped period.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.exoplayer.source.MediaPeriod;

public final class ClippingMediaPeriod {
  public final MediaPeriod mediaPeriod;
  public long pendingInitialDiscontinuityPositionUs;
  public long startUs;
  public long endUs;

  public ClippingMediaPeriod(MediaPeriod mediaPeriod, long startUs, long endUs) {
    this.mediaPeriod = mediaPeriod;
    this.pendingInitialDiscontinuityPositionUs = C.TIME_UNSET;
    this.startUs = startUs;
    this.endUs = endUs;
  }

  public boolean isPendingInitialDiscontinuity() {
    return pendingInitialDiscontinuityPositionUs != C.TIME_UNSET;
  }

  public long getBufferedPositionUs() {
    long bufferedPositionUs = mediaPeriod.getBufferedPositionUs();
    if (bufferedPositionUs == C.TIME_END_OF_SOURCE
        || (endUs != C.TIME_END_OF_SOURCE && bufferedPositionUs >= endUs)) {
      return C.TIME_END_OF_SOURCE;
    }
    return bufferedPositionUs;
  }
}
