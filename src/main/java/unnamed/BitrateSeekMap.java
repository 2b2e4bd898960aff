/*
 * Maps seek times to byte positions for a constant-bitrate stream. Positions are measured from
 * firstFramePosition and snapped to whole frames, and duration is derived from the data length and
 * bitrate.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.SeekMap.SeekPoints;
import androidx.media3.extractor.SeekPoint;

public class BitrateSeekMap implements SeekMap {
    public final long contentLength;
    public final long firstFramePosition;
    public final int bitrate;
    public final int frameSize;
    public final boolean allowSeeksIfLengthUnknown;
    public final boolean allowSeek;
    public final long dataSize;
    public final long durationUs;

    public BitrateSeekMap(long contentLength, long firstFramePosition, int bitrate, int frameSize, boolean allowSeeksIfLengthUnknown, boolean allowSeek) {
        this.contentLength = contentLength;
        this.firstFramePosition = firstFramePosition;
        // An unset frameSize becomes 1, so frame alignment then divides by one.
        this.frameSize = frameSize == C.LENGTH_UNSET ? 1 : frameSize;
        this.bitrate = bitrate;
        this.allowSeeksIfLengthUnknown = allowSeeksIfLengthUnknown;
        this.allowSeek = allowSeek;
        // An unknown contentLength leaves both the data size and the duration unknown.
        if (contentLength == C.LENGTH_UNSET) {
            this.dataSize = C.LENGTH_UNSET;
            this.durationUs = C.TIME_UNSET;
        } else {
            this.dataSize = contentLength - firstFramePosition;
            // For example, 1,000,000 bytes from position 0 at 128000 bit/s gives 8,000,000,000,000
            // / 128000 = 62,500,000 µs.
            this.durationUs = (Math.max(0L, this.dataSize) * C.BITS_PER_BYTE * C.MICROS_PER_SECOND) / bitrate;
        }
    }

    public final boolean allowsSeek() {
        return this.allowSeek;
    }

    @Override
    public final boolean isSeekable() {
        // Seeking is offered when the data length is known or when allowSeeksIfLengthUnknown is
        // set.
        return this.dataSize != C.LENGTH_UNSET || this.allowSeeksIfLengthUnknown;
    }

    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        long rawPosition;
        // With neither a known length nor allowSeeksIfLengthUnknown, every request resolves to time
        // 0 at the first frame.
        if (this.dataSize == C.LENGTH_UNSET && !this.allowSeeksIfLengthUnknown) {
            SeekPoint startPoint = new SeekPoint(0L, this.firstFramePosition);
            return new SeekPoints(startPoint, startPoint);
        }
        // For example, 10,000,000 µs at 128000 bit/s gives 160,000 bytes; with 417-byte frames
        // this aligns down to 383 * 417 = 159,711.
        long bytePosition = (timeUs * this.bitrate) / (C.MICROS_PER_SECOND * C.BITS_PER_BYTE);
        long alignedPosition = (bytePosition / this.frameSize) * this.frameSize;
        if (this.dataSize != C.LENGTH_UNSET) {
            // The position is clamped to the start of the last whole frame before the data end.
            rawPosition = Math.min(alignedPosition, this.dataSize - this.frameSize);
        } else {
            rawPosition = alignedPosition;
        }
        long targetPosition = Math.max(rawPosition, 0L) + this.firstFramePosition;
        // The time is recomputed from the aligned position, so it can fall slightly before timeUs.
        long seekTimeUs = (Math.max(0L, targetPosition - this.firstFramePosition) * C.BITS_PER_BYTE * C.MICROS_PER_SECOND) / this.bitrate;
        SeekPoint seekPoint = new SeekPoint(seekTimeUs, targetPosition);
        // When the snapped time is before the request and another frame fits before contentLength,
        // both the snapped point and the next frame's point are returned.
        if (this.dataSize != C.LENGTH_UNSET && seekTimeUs < timeUs) {
            long nextFramePosition = targetPosition + this.frameSize;
            if (nextFramePosition < this.contentLength) {
                long nextTimeUs = (Math.max(0L, nextFramePosition - this.firstFramePosition) * C.BITS_PER_BYTE * C.MICROS_PER_SECOND) / this.bitrate;
                SeekPoint nextSeekPoint = new SeekPoint(nextTimeUs, nextFramePosition);
                return new SeekPoints(seekPoint, nextSeekPoint);
            }
        }
        return new SeekPoints(seekPoint, seekPoint);
    }

    @Override
    public long getDurationUs() {
        return this.durationUs;
    }
}
