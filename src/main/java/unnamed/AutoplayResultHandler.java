/*
 * The sources found for a title: started at once, or (for the "source" action, or when none was
 * found) offered in the source dialog.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AutoplayResultHandler implements Function1 {
    public final MediaLoader loader;
    public final PlaybackController controller;
    public final boolean fromSource;
    public final WatchProgress watchProgress;
    public final double start;

    public AutoplayResultHandler(MediaLoader loader, PlaybackController controller, boolean fromSource, WatchProgress watchProgress, double start) {
        this.loader = loader;
        this.controller = controller;
        this.fromSource = fromSource;
        this.watchProgress = watchProgress;
        this.start = start;
    }

    @Override
    public final Object invoke(Object value) {
        SearchResult result = (SearchResult) value;
        if (!controller.active) return Unit.INSTANCE;
        if (fromSource || result.releases.isEmpty()) {
            controller.showSources(result.releases, watchProgress, start, 0);
        } else {
            controller.start(result.releases, watchProgress, start);
        }
        return Unit.INSTANCE;
    }
}
