/*
 * Creates an Android media-metrics playback session and records its log session id in the shared
 * session holder. If the metrics service is missing, it logs a warning and stops before touching
 * either the player or the holder. Optionally it also registers the new sink as a listener on the
 * player's analytics collector. The holder accepts an id only while it still holds the none id, so
 * this runnable must run at most once per playback session.
 */
package unnamed;

import android.content.Context;
import android.media.metrics.LogSessionId;

import androidx.media3.common.util.Log;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;
import androidx.media3.exoplayer.analytics.MediaMetricsListener;
import androidx.media3.exoplayer.analytics.PlayerId;

public final class MetricsSessionStarter implements Runnable {
    public final Context context;
    public final boolean usePlatformDiagnostics;
    public final ExoPlayer player;
    public final PlayerId playbackSession;

    public MetricsSessionStarter(Context context, boolean usePlatformDiagnostics, ExoPlayer player, PlayerId playbackSession) {
        this.context = context;
        this.usePlatformDiagnostics = usePlatformDiagnostics;
        this.player = player;
        this.playbackSession = playbackSession;
    }

    @Override
    public final void run() {
        // create returns null when the device offers no media_metrics service.
        MediaMetricsListener listener = MediaMetricsListener.create(context);
        if (listener == null) {
            Log.w("ExoPlayerImpl", "MediaMetricsService unavailable.");
            return;
        }
        // The sink receives analytics events only when the flag is set; the session id is stored
        // either way.
        if (usePlatformDiagnostics) {
            AnalyticsCollector analyticsCollector = player.getAnalyticsCollector();
            analyticsCollector.addListener(listener);
        }
        LogSessionId logSessionId = listener.getLogSessionId();
        // The holder is changed only under the session's lock. checkState fails if another id was
        // already recorded.
        playbackSession.setLogSessionId(logSessionId);
    }
}
