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
import android.media.metrics.MediaMetricsManager;

public final class MetricsSessionStarter implements Runnable {
    public final Context context;
    public final boolean attachToRecorder;
    public final PlayerPosition player;
    public final PlaybackSessionId playbackSession;

    public MetricsSessionStarter(Context context, boolean z, PlayerPosition exoPlayerImpl, PlaybackSessionId playbackSession) {
        this.context = context;
        this.attachToRecorder = z;
        this.player = exoPlayerImpl;
        this.playbackSession = playbackSession;
    }

    @Override
    public final void run() {
        Context context2 = this.context;
        boolean isPublic = this.attachToRecorder;
        PlayerPosition exoPlayerImpl = this.player;
        PlaybackSessionId playbackSession = this.playbackSession;

        PlaybackEventSink context2MediaMetricsContextImpl = null;
        // getSystemService returns null when the device offers no media_metrics service.
        MediaMetricsManager metricsManager = (MediaMetricsManager) context2.getSystemService("media_metrics");
        if (metricsManager != null) {
            context2MediaMetricsContextImpl = new PlaybackEventSink(context2, metricsManager.createPlaybackSession());
        }
        PlaybackEventSink context2MediaMetricsContextImpl2 = context2MediaMetricsContextImpl;
        if (context2MediaMetricsContextImpl2 == null) {
            QueryParams.warn("ExoPlayerImpl", "MediaMetricsService unavailable.");
            return;
        }
        // The sink receives analytics events only when the flag is set; the session id is stored
        // either way.
        if (isPublic) {
            AnalyticsDispatcher analyticsCollector = exoPlayerImpl.analyticsCollector;
            analyticsCollector.listeners.add(context2MediaMetricsContextImpl2);
        }
        LogSessionId logSessionId = context2MediaMetricsContextImpl2.session.getSessionId();
        // The holder is changed only under the session's lock. checkState fails if another id was
        // already recorded.
        synchronized (playbackSession) {
            LogSessionHolder metricsState = playbackSession.logSession;
            LogSessionId previous = metricsState.sessionId;
            LogSessionId noneId = LogSessionId.LOG_SESSION_ID_NONE;
            Checks.checkState(SessionIds.isNone(previous));
            metricsState.sessionId = logSessionId;
        }
    }
}
