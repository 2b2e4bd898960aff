/*
 * Joins the PlaybackSync to the registration handles: close stops its two-second report
 * loop, which runs on the playback sync's own Handler; update makes it report its state now.
 */
package unnamed;

import cz.bradevex.plugin.Handle;

public final class ControllerHandle implements Handle {
    public final PlaybackSync playbackSync;

    public ControllerHandle(PlaybackSync playbackSync) {
        this.playbackSync = playbackSync;
    }

    @Override
    public final void update(String json) {
        playbackSync.reportState();
    }

    @Override
    public final void close() {
        playbackSync.mainHandler.removeCallbacks(playbackSync.reportLoop);
    }
}
