/*
 * Captures a reporter and one PlaybackStateEvent so the event can be handed to the reporter's
 * playbackSession later, whenever this Runnable is run.
 */
package unnamed;

import android.media.metrics.PlaybackStateEvent;

public final class PlaybackStateTask implements Runnable {
    public final PlaybackEventSink reporter;
    public final PlaybackStateEvent event;

    public PlaybackStateTask(PlaybackEventSink reporter, PlaybackStateEvent event) {
        this.reporter = reporter;
        this.event = event;
    }

    @Override
    public final void run() {
        this.reporter.playbackSession.reportPlaybackStateEvent(this.event);
    }
}
