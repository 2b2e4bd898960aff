/*
 * The title's details could not be loaded: says so and closes the player that waits for them.
 */
package unnamed;

import cz.bradevex.plugin.Ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PlaybackFallback implements Function0 {
    public final PlaybackController controller;
    public final MediaLoader loader;

    public PlaybackFallback(PlaybackController controller, MediaLoader loader) {
        this.controller = controller;
        this.loader = loader;
    }

    @Override
    public final Object invoke() {
        Ui ui = loader.host.ui();
        ui.toast(ui.text("watch.error", null));
        controller.close();
        return Unit.INSTANCE;
    }
}
