/*
 * Value copy of a builder's timestamp, speed and duration, taken once at construction, so later
 * changes to the builder do not affect it. equals and hashCode use the same three fields, so equal
 * snapshots always hash alike.
 */
package unnamed;

import java.util.Objects;

public final class TimingSnapshot {
    public final long duration;
    public final float speed;
    public final long timestamp;

    public TimingSnapshot(TimingSnapshotBuilder builder) {
        this.timestamp = builder.playbackPositionUs;
        this.speed = builder.playbackSpeed;
        this.duration = builder.lastRebufferRealtimeMs;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof TimingSnapshot) {
            TimingSnapshot other = (TimingSnapshot) obj;
            return this.timestamp == other.timestamp && this.speed == other.speed && this.duration == other.duration;
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hash(Long.valueOf(this.timestamp), Float.valueOf(this.speed), Long.valueOf(this.duration));
    }
}
