/*
 * Passes reads through to a wrapped SampleStream while applying the parent ClippingMediaPeriod's
 * bounds. Reads are held back while the parent has a pending initial discontinuity. Format results
 * get their encoder delay and padding adjusted to the clip. Once a sample at or past endUs shows
 * up, an end marker is returned in its place and repeated on every later read through
 * endOfStreamQueued.
 */
package unnamed;

import androidx.media3.common.C;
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
    // RESULT_NOTHING_READ is returned instead.
    if (parent.isPendingInitialDiscontinuity()) {
      return C.RESULT_NOTHING_READ;
    }
    // Once the marker has been produced, later reads repeat it with the end-of-stream flag and
    // RESULT_BUFFER_READ without touching the wrapped stream.
    if (endOfStreamQueued) {
      buffer.setFlags(C.BUFFER_FLAG_END_OF_STREAM);
      return C.RESULT_BUFFER_READ;
    }
    // Sampled before the wrapped read; the clipping test below uses this value when the read
    // returns RESULT_NOTHING_READ.
    long bufferedPositionUs = parent.getBufferedPositionUs();
    int result = stream.readData(formatHolder, buffer, readFlags);
    if (parent.pendingInitialDiscontinuityPositionUs != C.TIME_UNSET && result != C.RESULT_NOTHING_READ) {
      // Something was read, so the pending discontinuity position no longer applies.
      parent.pendingInitialDiscontinuityPositionUs = C.TIME_UNSET;
    }
    if (result == C.RESULT_FORMAT_READ) {
      long startUs = parent.startUs;
      long endUs = parent.endUs;

      Format format = formatHolder.format;
      int encoderPadding = format.encoderPadding;
      int encoderDelay = format.encoderDelay;
      if (encoderDelay != 0 || encoderPadding != 0) {
        // Keep the delay only when clipping starts at zero and the padding only when it runs to the end.
        int clippedDelay = startUs != 0L ? 0 : encoderDelay;
        int clippedPadding = endUs != C.TIME_END_OF_SOURCE ? 0 : encoderPadding;
        Format.Builder formatBuilder = format.buildUpon();
        formatBuilder.setEncoderDelay(clippedDelay);
        formatBuilder.setEncoderPadding(clippedPadding);
        formatHolder.format = formatBuilder.build();
      }
      return C.RESULT_FORMAT_READ;
    }
    long endUs = parent.endUs;
    // Clips when a buffer read has a sample time at or past endUs, or when a read of nothing finds
    // the parent's buffered position at TIME_END_OF_SOURCE and the buffer is not waiting for keys.
    // With endUs 5000000, a sample at exactly 5000000 is replaced by the marker.
    if (endUs != C.TIME_END_OF_SOURCE
        && ((result == C.RESULT_BUFFER_READ && buffer.timeUs >= endUs)
            || (result == C.RESULT_NOTHING_READ
                && bufferedPositionUs == C.TIME_END_OF_SOURCE
                && !buffer.waitingForKeys))) {
      // clear drops the sample data so that only the marker flags go back to the caller.
      buffer.clear();
      buffer.setFlags(C.BUFFER_FLAG_END_OF_STREAM);
      endOfStreamQueued = true;
      return C.RESULT_BUFFER_READ;
    }
    return result;
  }

  @Override
  public final int skipData(long positionUs) {
    if (parent.isPendingInitialDiscontinuity()) {
      return C.RESULT_NOTHING_READ;
    }
    return stream.skipData(positionUs);
  }
}
