/*
 * Passes reads through to a wrapped SampleStream while applying the parent ClippingMediaPeriod's
 * bounds. Reads are held back while the parent has a pending initial discontinuity. Format results
 * get their encoder delay and padding adjusted to the clip. Once a sample at or past endUs shows
 * up, an end marker is returned in its place and repeated on every later read through
 * endOfStreamQueued.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;
import androidx.media3.exoplayer.source.SampleStream;
import java.io.IOException;

/**
 * Wraps a {@link SampleStream} and clips its output at the end position of the parent period.
 */
public final class ClippingSampleStream implements SampleStream {

  public boolean endOfStreamQueued;
  public final ClippingMediaPeriod parent;
  public final SampleStream stream;
  public final boolean ignoreEndOfStream;

  public ClippingSampleStream(
      ClippingMediaPeriod parent, SampleStream stream, boolean ignoreEndOfStream) {
    this.parent = parent;
    this.stream = stream;
    this.ignoreEndOfStream = ignoreEndOfStream;
  }

  @Override
  public final boolean isReady() {
    return !parent.isPendingInitialDiscontinuity() && stream.isReady();
  }

  @Override
  public final void maybeThrowError() throws IOException {
    stream.maybeThrowError();
  }

  @Override
  public final int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
    ClippingMediaPeriod parent = this.parent;
    // Nothing is read from the wrapped stream while the parent's initial discontinuity is pending;
    // -3 is returned instead.
    if (parent.isPendingInitialDiscontinuity()) {
      return -3;
    }
    // Once the marker has been produced, later reads repeat it with flags 4 and result -4 without
    // touching the wrapped stream.
    if (endOfStreamQueued) {
      buffer.setFlags(4);
      return -4;
    }
    // Sampled before the wrapped read; the clipping test below uses this value when the read
    // returns -3.
    long bufferedPositionUs = parent.getBufferedPositionUs();
    int result = stream.readData(formatHolder, buffer, readFlags);
    if (parent.pendingInitialDiscontinuityPositionUs != -9223372036854775807L && result != -3) {
      // Something was read, so the pending discontinuity position no longer applies.
      parent.pendingInitialDiscontinuityPositionUs = -9223372036854775807L;
    }
    if (result == -5) {
      long startUs = parent.startUs;
      long endUs = parent.endUs;

      Format format = formatHolder.format;
      int encoderPadding = format.encoderPadding;
      int encoderDelay = format.encoderDelay;
      if (encoderDelay != 0 || encoderPadding != 0) {
        // Keep the delay only when clipping starts at zero and the padding only when it runs to the end.
        int clippedDelay = startUs != 0L ? 0 : encoderDelay;
        int clippedPadding = endUs != Long.MIN_VALUE ? 0 : encoderPadding;
        Format.Builder formatBuilder = format.buildUpon();
        formatBuilder.setEncoderDelay(clippedDelay);
        formatBuilder.setEncoderPadding(clippedPadding);
        formatHolder.format = formatBuilder.build();
      }
      return -5;
    }
    long endUs = parent.endUs;
    // Clips when a -4 read has a sample time at or past endUs, or when a -3 read finds the
    // parent's buffered position at Long.MIN_VALUE and the buffer is not waiting for keys. With
    // endUs 5000000, a sample at exactly 5000000 is replaced by the marker.
    if (endUs != Long.MIN_VALUE
        && ((result == -4 && buffer.timeUs >= endUs)
            || (result == -3
                && bufferedPositionUs == Long.MIN_VALUE
                && !buffer.waitingForKeys))) {
      // clear drops the sample data so that only the marker flags go back to the caller.
      buffer.clear();
      buffer.setFlags(4);
      endOfStreamQueued = true;
      return -4;
    }
    return result;
  }

  @Override
  public final int skipData(long positionUs) {
    if (parent.isPendingInitialDiscontinuity()) {
      return -3;
    }
    return stream.skipData(positionUs);
  }
}
