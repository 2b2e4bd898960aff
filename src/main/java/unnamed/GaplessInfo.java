/*
 * Keeps a field copy of a frame header, a frame count and the encoder delay and padding, and turns
 * them into a duration.
 */
package unnamed;

import androidx.media3.common.util.Util;

public final class GaplessInfo {
    public final FrameHeader format;
    public final long sampleCount;
    public final int encoderDelay;
    public final int encoderPadding;

    public GaplessInfo(FrameHeader source, long j, long length, long[] table, SeekMetadata seekMetadata, int i, int i2) {
        // The header is copied field by field, so later changes to source do not reach format.
        FrameHeader copy = new FrameHeader();
        copy.version = source.version;
        copy.layer = source.layer;
        copy.frameSize = source.frameSize;
        copy.sampleRate = source.sampleRate;
        copy.channels = source.channels;
        copy.bitrate = source.bitrate;
        copy.samplesPerFrame = source.samplesPerFrame;
        this.format = copy;
        this.sampleCount = j;
        this.encoderDelay = i;
        this.encoderPadding = i2;
    }

    public final long getDurationUs() {
        long j = this.sampleCount;
        // sampleCount is multiplied by samplesPerFrame, so it counts frames. Delay and padding are
        // subtracted only when both are known (not -1). For example, 100 frames of 1152 with delay
        // 576 and padding 1000 give 113624 samples, passed on as 113623.
        if (j != -1 && j != 0) {
            FrameHeader header = this.format;
            long j2 = j * header.samplesPerFrame;
            int i = this.encoderDelay;
            if (i != -1) {
                int i2 = this.encoderPadding;
                if (i2 != -1) {
                    j2 -= i + i2;
                }
            }
            if (j2 > 0) {
                return Util.sampleCountToDurationUs(j2 - 1, header.sampleRate);
            }
        }
        // This sentinel is returned whenever no positive sample total can be computed.
        return -9223372036854775807L;
    }

}
