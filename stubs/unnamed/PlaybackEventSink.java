// Stand-in for media3's MediaMetricsListener as PlaybackStateTask uses it: its private
// playbackSession field, which the public class does not expose.
package unnamed;

import android.media.metrics.PlaybackSession;

public class PlaybackEventSink {
    public PlaybackSession playbackSession;
}
