/*
 * Callback that receives an Integer connection id and posts a DelayedUpdate onto the controller's
 * main handler. The DelayedUpdate is built from the stored controller, items, playlist and delay,
 * and invoke then returns Unit.INSTANCE.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ScheduleAction implements Function1 {
    public final PlaybackController controller;
    public final List items;
    public final WatchProgress playlist;
    public final double delayMillis;

    public ScheduleAction(PlaybackController controller, List items, WatchProgress playlist, double delayMillis) {
        this.controller = controller;
        this.items = items;
        this.playlist = playlist;
        this.delayMillis = delayMillis;
    }

    @Override
    public Object invoke(Object result) {
        // A null or non-Integer result throws here before anything is posted.
        int connectionId = (Integer) result;
        controller.mainHandler.post(new DelayedUpdate(controller, items, connectionId, playlist, delayMillis));
        return Unit.INSTANCE;
    }
}
