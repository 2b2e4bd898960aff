/*
 * Counts input buffers queued but not yet matched by a dequeued output buffer, and refuses new
 * input slots once six are outstanding. queueInputBuffer raises the count, each successful
 * dequeueOutputBufferIndex lowers it, and flush resets it; every change also stamps movedAt. The
 * static factory wraps only requests whose format's MIME type equals video/mpeg2 and returns all other
 * codecs unwrapped.
 */
package cz.bradevex.tv.direct;

import android.media.MediaCodec;
import android.os.SystemClock;

import java.io.IOException;

import androidx.media3.exoplayer.mediacodec.ForwardingMediaCodecAdapter;
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;

/** Limits how many MPEG-2 input buffers may be queued ahead of decoded output. */
final class PacedCodec extends ForwardingMediaCodecAdapter {

  private static final int AHEAD = 6;
  /**
   * Once the limit is reached and nothing has moved for this many milliseconds, one outstanding
   * buffer is written off.
   */
  private static final long LOST_MS = 300;

  private int inside;
  private long movedAt;

  private PacedCodec(MediaCodecAdapter codec) {
    super(codec);
  }

  public static MediaCodecAdapter.Factory factory() {
    return PacedCodec::createWrapped;
  }

  private static MediaCodecAdapter createWrapped(MediaCodecAdapter.Configuration request) throws IOException {
    MediaCodecAdapter codec = MediaCodecAdapter.Factory.DEFAULT.createAdapter(request);
    return "video/mpeg2".equals(request.format.sampleMimeType) ? new PacedCodec(codec) : codec;
  }

  @Override
  public int dequeueInputBufferIndex() {
    if (inside >= AHEAD) {
      // Give up waiting for output after a while so a stalled decoder does not block input forever.
      if (SystemClock.elapsedRealtime() - movedAt < LOST_MS) return MediaCodec.INFO_TRY_AGAIN_LATER;
      // Writing off one buffer and restarting the timer admits exactly one more input per stall.
      // For example, with inside at 6 and 310 ms idle, inside drops to 5 and the super call
      // proceeds.
      inside--;
      movedAt = SystemClock.elapsedRealtime();
    }
    return super.dequeueInputBufferIndex();
  }

  @Override
  public int dequeueOutputBufferIndex(MediaCodec.BufferInfo info) {
    int index = super.dequeueOutputBufferIndex(info);
    if (index >= 0) {
      // The guard keeps the count from going below zero when output arrives that was never
      // counted, such as after flush reset it.
      if (inside > 0) inside--;
      movedAt = SystemClock.elapsedRealtime();
    }
    return index;
  }

  @Override
  public void flush() {
    super.flush();
    inside = 0;
  }

  @Override
  public void queueInputBuffer(int index, int offset, int size, long time, int flags) {
    super.queueInputBuffer(index, offset, size, time, flags);
    inside++;
    movedAt = SystemClock.elapsedRealtime();
  }
}
