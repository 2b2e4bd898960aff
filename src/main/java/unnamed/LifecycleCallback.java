/*
 * Receives the host device's lifecycle events for a playing session (registered by
 * SubtitleCueProvider in its plugin role, whose cache holds the PlaybackController). When the app
 * goes to the background ("pause" or "stop") a playing title is paused, which also reports its
 * progress; other events change nothing.
 */
package unnamed;

import cz.bradevex.plugin.Reply;

public final class LifecycleCallback implements Reply {
    public final SubtitleCueProvider holder;

    public LifecycleCallback(SubtitleCueProvider holder) {
        this.holder = holder;
    }

    @Override
    public final void ok(String event) {
        if (event.equals("pause") || event.equals("stop")) {
            PlaybackController controller = (PlaybackController) holder.cache;
            if (!controller.isPaused()) {
                controller.togglePlayPause();
            }
        }
    }

    @Override
    public final void failed(String error, String message) {
    }
}
