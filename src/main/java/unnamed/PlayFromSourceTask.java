/*
 * Plays the source picked in the source dialog: the list from that source on, at the position.
 */
package unnamed;

import java.util.List;

public final class PlayFromSourceTask implements Runnable {
    public final PlaybackController controller;
    public final List items;
    public final int index;
    public final WatchProgress watchProgress;
    public final double position;

    public PlayFromSourceTask(PlaybackController controller, List items, int index, WatchProgress watchProgress, double position) {
        this.controller = controller;
        this.items = items;
        this.index = index;
        this.watchProgress = watchProgress;
        this.position = position;
    }

    @Override
    public final void run() {
        controller.start(items.subList(index, items.size()), watchProgress, position);
    }
}
