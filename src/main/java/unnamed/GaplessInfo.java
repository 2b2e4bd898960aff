/*
 * Keeps a field copy of a frame header, a frame count and the encoder delay and padding, and turns
 * them into a duration.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.util.Util;

public final class GaplessInfo {
    public final FrameHeader format;
    public final long frameCount;
    public final int encoderDelay;
    public final int encoderPadding;

    public GaplessInfo(FrameHeader source, long frameCount, long dataSize, long[] tableOfContents, SeekMetadata seekMetadata, int encoderDelay, int encoderPadding) {
        // The header is copied field by field, so later changes to source do not reach format.
        FrameHeader copy = new FrameHeader();
        copy.version = source.version;
        copy.mimeType = source.mimeType;
        copy.frameSize = source.frameSize;
        copy.sampleRate = source.sampleRate;
        copy.channels = source.channels;
        copy.bitrate = source.bitrate;
        copy.samplesPerFrame = source.samplesPerFrame;
        this.format = copy;
        this.frameCount = frameCount;
        this.encoderDelay = encoderDelay;
        this.encoderPadding = encoderPadding;
    }

    public final long getDurationUs() {
        long frames = this.frameCount;
        // frameCount is multiplied by samplesPerFrame. Delay and padding are subtracted only when
        // both are known (not -1). For example, 100 frames of 1152 with delay 576 and padding 1000
        // give 113624 samples, passed on as 113623.
        if (frames != -1 && frames != 0) {
            FrameHeader header = this.format;
            long samples = frames * header.samplesPerFrame;
            int delay = this.encoderDelay;
            if (delay != -1) {
                int padding = this.encoderPadding;
                if (padding != -1) {
                    samples -= delay + padding;
                }
            }
            if (samples > 0) {
                return Util.sampleCountToDurationUs(samples - 1, header.sampleRate);
            }
        }
        // This sentinel is returned whenever no positive sample total can be computed.
        return C.TIME_UNSET;
    }

}
