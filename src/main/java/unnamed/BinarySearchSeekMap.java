/*
 * Maps a time to a byte position by interpolating between dataStart and dataEnd over the
 * startTimeUs to endTimeUs range, after first converting the time through the SeekTimeline. It
 * always reports itself seekable and returns one point as both seek points.
 */
package unnamed;

import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.SeekMap.SeekPoints;
import androidx.media3.extractor.SeekPoint;

public final class ConstantBitrateSeekMap implements SeekMap {
    public final SeekTimeline mapper;
    public final long durationUs;
    public final long dataStart;
    public final long dataEnd;
    public final long startTimeUs;
    public final long endTimeUs;

    public ConstantBitrateSeekMap(SeekTimeline mapper, long durationUs, long dataStart, long dataEnd, long startTimeUs, long endTimeUs) {
        this.mapper = mapper;
        this.durationUs = durationUs;
        this.dataStart = dataStart;
        this.dataEnd = dataEnd;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }

    @Override
    public final boolean isSeekable() {
        return true;
    }

    @Override
    public final SeekPoints getSeekPoints(long timeUs) {
        long targetTime = this.mapper.mapTime(timeUs);
        long start = this.startTimeUs;
        long end = this.endTimeUs;
        long position = InterpolationKt.interpolate(targetTime, 0, this.dataStart, this.dataEnd, start, end);
        // The point keeps the caller's original timeUs rather than the mapped time, so only the
        // byte position reflects the mapping.
        SeekPoint sp = new SeekPoint(timeUs, position);
        return new SeekPoints(sp, sp);
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }
}
