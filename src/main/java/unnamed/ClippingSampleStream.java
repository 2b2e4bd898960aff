/*
 * Passes reads through to a wrapped SampleStream while applying the parent ClippingMediaPeriod's
 * bounds. Reads are held back while the parent has a pending initial discontinuity. Format results
 * get their encoder delay and padding adjusted to the clip. Once a sample at or past endUs shows
 * up, an end marker is returned in its place and repeated on every later read through
 * endOfStreamQueued.
 */
package unnamed;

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
  public final int getFlags() {
    int flags = stream.getFlags();
    // Any endUs other than Long.MIN_VALUE adds flag 1 to the wrapped stream's flags.
    if (parent.endUs != Long.MIN_VALUE) {
      flags |= 1;
    }
    // With ignoreEndOfStream, bit 2 is cleared and bit 4 is set, since & binds tighter than |:
    // flags 3 become (3 & ~2) | 4 = 5.
    return ignoreEndOfStream ? flags & ~2 | 4 : flags;
  }

  @Override
  public final boolean isReady() {
    return !parent.isPendingInitialDiscontinuity() && stream.isReady();
  }

  @Override
  public final void maybeThrowError() {
    stream.maybeThrowError();
  }

  @Override
  public final int readData(FormatHolder formatHolder, InputBuffer buffer, int readFlags) {
    ClippingMediaPeriod parent = this.parent;
    // Nothing is read from the wrapped stream while the parent's initial discontinuity is pending;
    // -3 is returned instead.
    if (parent.isPendingInitialDiscontinuity()) {
      return -3;
    }
    // Once the marker has been produced, later reads repeat it with flags 4 and result -4 without
    // touching the wrapped stream.
    if (endOfStreamQueued) {
      buffer.flags = 4;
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

      Dimension format = formatHolder.format;
      int encoderPadding = format.encoderPadding;
      int encoderDelay = format.encoderDelay;
      if (encoderDelay != 0 || encoderPadding != 0) {
        // Keep the delay only when clipping starts at zero and the padding only when it runs to the end.
        int clippedDelay = startUs != 0L ? 0 : encoderDelay;
        int clippedPadding = endUs != Long.MIN_VALUE ? 0 : encoderPadding;
        FormatBuilder formatBuilder = format.buildUpon();
        formatBuilder.encoderDelay = clippedDelay;
        formatBuilder.encoderPadding = clippedPadding;
        formatHolder.format = new Dimension(formatBuilder);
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
      buffer.flags = 4;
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
