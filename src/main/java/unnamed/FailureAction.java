/*
 * The failure dialog's replays of a file at the current position: kind 0 retries the same route,
 * kind 1 switches to the server route first.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FailureAction implements Function0 {
    public final FileLink link;
    public final byte kind;

    public FailureAction(FileLink link, byte kind) {
        this.link = link;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        PlaybackController controller = link.controller;
        if (kind == 1) {
            controller.playbackState.direct = false;
        }
        controller.playFile(link.file, controller.getPosition());
        return Unit.INSTANCE;
    }
}
