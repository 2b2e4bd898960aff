/*
 * Maps a time to a byte position: the time is first converted through the SeekTimestampConverter, then a
 * byte position is estimated between the floor and ceiling byte positions from where the target
 * lies between time 0 and ceilingTimePosition. It always reports itself seekable and returns one
 * point as both seek points.
 */
package unnamed;

import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.SeekMap.SeekPoints;
import androidx.media3.extractor.SeekPoint;

public final class BinarySearchSeekMap implements SeekMap {
    public final SeekTimestampConverter timestampConverter;
    public final long durationUs;
    public final long ceilingTimePosition;
    public final long floorBytePosition;
    public final long ceilingBytePosition;
    public final long approxBytesPerFrame;

    public BinarySearchSeekMap(SeekTimestampConverter timestampConverter, long durationUs, long ceilingTimePosition, long floorBytePosition, long ceilingBytePosition, long approxBytesPerFrame) {
        this.timestampConverter = timestampConverter;
        this.durationUs = durationUs;
        this.ceilingTimePosition = ceilingTimePosition;
        this.floorBytePosition = floorBytePosition;
        this.ceilingBytePosition = ceilingBytePosition;
        this.approxBytesPerFrame = approxBytesPerFrame;
    }

    @Override
    public final boolean isSeekable() {
        return true;
    }

    @Override
    public final SeekPoints getSeekPoints(long timeUs) {
        long targetTime = this.timestampConverter.mapTime(timeUs);
        long position = InterpolationKt.interpolate(targetTime, 0, this.ceilingTimePosition, this.floorBytePosition, this.ceilingBytePosition, this.approxBytesPerFrame);
        // The point keeps the caller's original timeUs rather than the mapped time, so only the
        // byte position reflects the mapping.
        SeekPoint seekPoint = new SeekPoint(timeUs, position);
        return new SeekPoints(seekPoint, seekPoint);
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }
}
