/*
 * Callback that receives an Integer connection id and posts a PlayFromSourceTask onto the controller's
 * main handler. The PlayFromSourceTask is built from the stored controller, items, playlist and delay,
 * and invoke then returns Unit.INSTANCE.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ScheduleAction implements Function1 {
    public final PlaybackController controller;
    public final List items;
    public final Playlist playlist;
    public final double delayMillis;

    public ScheduleAction(PlaybackController controller, List list, Playlist playlist, double delay) {
        this.controller = controller;
        this.items = list;
        this.playlist = playlist;
        this.delayMillis = delay;
    }

    @Override
    public Object invoke(Object result) {
        // A null or non-Integer result throws here before anything is posted.
        int connectionId = (Integer) result;
        controller.mainHandler.post(new PlayFromSourceTask(controller, items, connectionId, playlist, delayMillis));
        return Unit.INSTANCE;
    }
}
