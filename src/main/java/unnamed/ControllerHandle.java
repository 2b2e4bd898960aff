/*
 * Joins the PlaybackSync to the registration handles: close stops its two-second report
 * loop, which runs on the controller's own Handler; update makes it report its state now.
 */
package unnamed;

import cz.bradevex.plugin.Handle;

public final class ControllerHandle implements Handle {
    public final PlaybackSync controller;

    public ControllerHandle(PlaybackSync controller) {
        this.controller = controller;
    }

    @Override
    public final void update(String json) {
        controller.reportState();
    }

    @Override
    public final void close() {
        controller.mainHandler.removeCallbacks(controller.reportLoop);
    }
}
