/*
 * The controller's small callbacks, one per kind: 1 builds the mini card holder (lazily), 5 is the
 * cancelled source dialog (closes a player that has nothing playing), 0 opens the source list
 * again from the failure dialog, 2 attaches the player built for a server session and 3 reports a
 * failed server session.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ActionCallback implements Function0, Function1 {
    public final PlaybackController controller;
    public final byte kind;

    public ActionCallback(PlaybackController controller, byte kind) {
        this.controller = controller;
        this.kind = kind;
    }

    /** Kind 12: the HUD card's buttons, whose ids go to the controller behind the overlay's command sink. */
    public ActionCallback(PlayerOverlay overlay, BoundAction commandSink, byte kind) {
        this((PlaybackController) commandSink.target, kind);
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 1:
                return new MiniCardHolder(controller);
            case 5:
                if (controller.playerView == null) {
                    controller.close();
                }
                return Unit.INSTANCE;
            default:
                controller.showSources(controller.fallbackSources, controller.watchProgress, controller.getPosition() / 1000.0, 0);
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 12:
                controller.handleCommand((String) value);
                return Unit.INSTANCE;
            case 2:
                controller.playbackState.status = null;
                controller.attachPlayer((PlayerHolder) value);
                return Unit.INSTANCE;
            default:
                controller.onPlaybackFailed((String) value, "");
                return Unit.INSTANCE;
        }
    }
}
