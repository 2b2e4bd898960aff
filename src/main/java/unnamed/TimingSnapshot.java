/*
 * Value copy of a builder's playback position, playback speed and last rebuffer time, taken once
 * at construction, so later changes to the builder do not affect it. equals and hashCode use the
 * same three fields, so equal snapshots always hash alike.
 */
package unnamed;

import java.util.Objects;

public final class TimingSnapshot {
    public final long lastRebufferRealtimeMs;
    public final float playbackSpeed;
    public final long playbackPositionUs;

    public TimingSnapshot(TimingSnapshotBuilder builder) {
        this.playbackPositionUs = builder.playbackPositionUs;
        this.playbackSpeed = builder.playbackSpeed;
        this.lastRebufferRealtimeMs = builder.lastRebufferRealtimeMs;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof TimingSnapshot) {
            TimingSnapshot other = (TimingSnapshot) obj;
            return this.playbackPositionUs == other.playbackPositionUs && this.playbackSpeed == other.playbackSpeed && this.lastRebufferRealtimeMs == other.lastRebufferRealtimeMs;
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hash(Long.valueOf(this.playbackPositionUs), Float.valueOf(this.playbackSpeed), Long.valueOf(this.lastRebufferRealtimeMs));
    }
}
