/*
 * Stand-in for media3's LoadingInfo.Builder (androidx.media3.exoplayer), whose fields are
 * private: the playback position, speed and last rebuffer time that TimingSnapshot copies.
 */
package unnamed;

public class TimingSnapshotBuilder {
    public long playbackPositionUs;
    public float playbackSpeed;
    public long lastRebufferRealtimeMs;
}
