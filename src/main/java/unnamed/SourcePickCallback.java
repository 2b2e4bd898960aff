/*
 * Callback that receives the Integer index of the source picked in the source dialog and posts a
 * PlayFromSourceTask onto the controller's main handler. The PlayFromSourceTask is built from the
 * stored controller, items, watch progress and position, and invoke then returns Unit.INSTANCE.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SourcePickCallback implements Function1 {
    public final PlaybackController controller;
    public final List items;
    public final WatchProgress watchProgress;
    public final double position;

    public SourcePickCallback(PlaybackController controller, List items, WatchProgress watchProgress, double position) {
        this.controller = controller;
        this.items = items;
        this.watchProgress = watchProgress;
        this.position = position;
    }

    @Override
    public Object invoke(Object result) {
        // A null or non-Integer result throws here before anything is posted.
        int index = (Integer) result;
        controller.mainHandler.post(new PlayFromSourceTask(controller, items, index, watchProgress, position));
        return Unit.INSTANCE;
    }
}
