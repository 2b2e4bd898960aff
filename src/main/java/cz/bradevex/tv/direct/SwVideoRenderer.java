/*
 * Decodes video through VideoCodec, which is built from the StreamInfo that Formats.stream maps a
 * format to. createDecoder builds the codec inside owner.withDemuxer, carries any DecoderException thrown there
 * out through an array, and reports the codec name to owner. Frames are rendered through the
 * current codec. shouldDropOutputBuffer counts consecutive late frames to switch the codec's hurry
 * mode.
 */
package cz.bradevex.tv.direct;

import android.os.Handler;
import android.view.Surface;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.decoder.CryptoConfig;
import androidx.media3.decoder.DecoderException;
import androidx.media3.decoder.VideoDecoderOutputBuffer;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.video.DecoderVideoRenderer;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

final class SwVideoRenderer extends DecoderVideoRenderer {

  private static final long LATE_US = -30_000;

  private final DirectPlayer owner;
  private VideoCodec codec;
  private int late;
  private boolean hurrying;

  public SwVideoRenderer(DirectPlayer owner, Handler handler, VideoRendererEventListener sink) {
    super(DefaultRenderersFactory.DEFAULT_ALLOWED_VIDEO_JOINING_TIME_MS, handler, sink,
        DefaultRenderersFactory.MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY);
    this.owner = owner;
  }

  @Override
  public DecoderReuseEvaluation canReuseDecoder(String name, Format oldFormat, Format newFormat) {
    // Identity comparison: the same StreamInfo object for both formats allows reuse without
    // reconfiguration, otherwise no reuse.
    boolean reused = Formats.stream(oldFormat) == Formats.stream(newFormat);
    return new DecoderReuseEvaluation(name, oldFormat, newFormat,
        reused ? DecoderReuseEvaluation.REUSE_RESULT_YES_WITHOUT_RECONFIGURATION : DecoderReuseEvaluation.REUSE_RESULT_NO, 0);
  }

  @Override
  public VideoCodec createDecoder(Format format, CryptoConfig crypto) throws DecoderException {
    StreamInfo stream = Formats.stream(format);
    // Single-element arrays let the lambda hand back the codec or its exception, because captured
    // locals must be effectively final.
    final VideoCodec[] made = new VideoCodec[1];
    final DecoderException[] failed = new DecoderException[1];
    boolean open = stream != null
        && owner.withDemuxer(
            demuxer -> {
              try {
                made[0] = new VideoCodec(stream.codec, demuxer, stream.index, stream.fps(), stream.noPts);
              } catch (DecoderException e) {
                failed[0] = e;
              }
            });
    // A construction failure is rethrown unchanged. A null stream, a false result from withDemuxer
    // or a missing codec becomes a new DecoderException.
    if (failed[0] != null) throw failed[0];
    if (!open || made[0] == null) throw new DecoderException("the file is closed");
    codec = made[0];
    codec.setFormat(format);
    // Lateness tracking starts over for each new decoder.
    late = 0;
    hurrying = false;
    owner.onVideoDecoder(codec.getName(), false);
    return codec;
  }

  @Override
  public String getName() {
    return "BradevexSoftwareVideo";
  }

  @Override
  public void releaseDecoder() {
    codec = null;
    super.releaseDecoder();
  }

  @Override
  public void renderOutputBufferToSurface(VideoDecoderOutputBuffer buffer, Surface surface) {
    if (codec != null) codec.render(buffer, surface);
    // Called even when no codec is set.
    buffer.release();
  }

  @Override
  public void setDecoderOutputMode(int mode) {
    // Only VIDEO_OUTPUT_MODE_NONE has an effect, and only while a codec exists.
    if (codec != null && mode == C.VIDEO_OUTPUT_MODE_NONE) codec.releaseSurface();
  }

  @Override
  public void setPlaybackSpeed(float current, float target) {}

  /** Puts the codec into hurry mode after a run of late frames; drops frames that are too late. */
  @Override
  public boolean shouldDropOutputBuffer(long earlyUs, long elapsedRealtimeUs) {
    // A frame counts as late below -30000. For example, four frames at -40000 bring late to 4 and
    // turn hurry on. Hurry then stays on while earlyUs is under 20000 and turns off at the first
    // frame at or beyond that.
    late = earlyUs < LATE_US ? late + 1 : 0;
    boolean want = late > 3 || hurrying && earlyUs < 20_000;
    if (codec != null && want != hurrying) {
      hurrying = want;
      codec.hurry(want);
    }
    // Whether a frame is dropped depends only on this frame's lateness, not on hurry mode.
    return earlyUs < LATE_US;
  }

  @Override
  public int supportsFormat(Format format) {
    // A format is handled only if it maps to a StreamInfo and its MIME type is video/x-bradevex;
    // otherwise its type is unsupported.
    int formatSupport = Formats.stream(format) != null && Formats.SOFTWARE_VIDEO.equals(format.sampleMimeType)
        ? C.FORMAT_HANDLED : C.FORMAT_UNSUPPORTED_TYPE;
    return RendererCapabilities.create(formatSupport, RendererCapabilities.ADAPTIVE_NOT_SUPPORTED,
        RendererCapabilities.TUNNELING_NOT_SUPPORTED, RendererCapabilities.AUDIO_OFFLOAD_NOT_SUPPORTED);
  }

  public boolean supportsResetPositionWithoutKeyFrameReset(long position) {
    return false;
  }
}
