/*
 * Maps seek times to byte positions for a constant-bitrate stream. Positions are measured from
 * firstFramePosition and snapped to whole frames, and duration is derived from the data length and
 * bitrate.
 */
package unnamed;

import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.SeekMap.SeekPoints;
import androidx.media3.extractor.SeekPoint;

public class BitrateSeekMap implements SeekMap {
    public final long contentLength;
    public final long firstFramePosition;
    public final int bitrate;
    public final int frameSize;
    public final boolean vbr;
    public final boolean allowSeek;
    public final long dataEndPosition;
    public final long durationUs;

    public BitrateSeekMap(long contentLength, long firstFramePosition, int bitrate, int frameSize, boolean vbr, boolean allowSeek) {
        this.contentLength = contentLength;
        this.firstFramePosition = firstFramePosition;
        // A frameSize of -1 becomes 1, so frame alignment then divides by one.
        this.frameSize = frameSize == -1 ? 1 : frameSize;
        this.bitrate = bitrate;
        this.vbr = vbr;
        this.allowSeek = allowSeek;
        // An unknown contentLength (-1) leaves both the data end and the duration unknown.
        if (contentLength == -1) {
            this.dataEndPosition = -1L;
            this.durationUs = -9223372036854775807L;
        } else {
            this.dataEndPosition = contentLength - firstFramePosition;
            // For example, 1,000,000 bytes from position 0 at 128000 bit/s gives 8,000,000,000,000
            // / 128000 = 62,500,000 µs.
            this.durationUs = (Math.max(0L, this.dataEndPosition) * 8 * 1000000L) / bitrate;
        }
    }

    public final boolean b() {
        return this.allowSeek;
    }

    @Override
    public final boolean isSeekable() {
        // Seeking is offered when the data length is known or when vbr is set.
        return this.dataEndPosition != -1 || this.vbr;
    }

    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        long rawPosition;
        // With neither a known length nor vbr, every request resolves to time 0 at the first
        // frame.
        if (this.dataEndPosition == -1 && !this.vbr) {
            SeekPoint startPoint = new SeekPoint(0L, this.firstFramePosition);
            return new SeekPoints(startPoint, startPoint);
        }
        // For example, 10,000,000 µs at 128000 bit/s gives 160,000 bytes; with 417-byte frames
        // this aligns down to 383 * 417 = 159,711.
        long bytePosition = (timeUs * this.bitrate) / 8000000L;
        long alignedPosition = (bytePosition / this.frameSize) * this.frameSize;
        if (this.dataEndPosition != -1) {
            // The position is clamped to the start of the last whole frame before the data end.
            rawPosition = Math.min(alignedPosition, this.dataEndPosition - this.frameSize);
        } else {
            rawPosition = alignedPosition;
        }
        long targetPosition = Math.max(rawPosition, 0L) + this.firstFramePosition;
        // The time is recomputed from the aligned position, so it can fall slightly before timeUs.
        long seekTimeUs = (Math.max(0L, targetPosition - this.firstFramePosition) * 8 * 1000000L) / this.bitrate;
        SeekPoint seekPoint = new SeekPoint(seekTimeUs, targetPosition);
        // When the snapped time is before the request and another frame fits before contentLength,
        // both the snapped point and the next frame's point are returned.
        if (this.dataEndPosition != -1 && seekTimeUs < timeUs) {
            long nextFramePosition = targetPosition + this.frameSize;
            if (nextFramePosition < this.contentLength) {
                long nextTimeUs = (Math.max(0L, nextFramePosition - this.firstFramePosition) * 8 * 1000000L) / this.bitrate;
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
