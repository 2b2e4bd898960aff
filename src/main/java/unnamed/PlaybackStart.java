/*
 * Receives the created server playback session: builds its ServerSession, loads the stream at the
 * start position and hands the player on.
 */
package unnamed;

import android.content.Context;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class PlaybackStart implements Function1 {
    public final Function1 onReady;
    public final Context context;
    public final AppServerClient source;
    public final TaskExecutor executor;
    public final PlaybackController controller;
    public final long startMs;

    public PlaybackStart(Function1 onReady, Context context, AppServerClient source, TaskExecutor executor, PlaybackController controller, long startMs) {
        this.onReady = onReady;
        this.context = context;
        this.source = source;
        this.executor = executor;
        this.controller = controller;
        this.startMs = startMs;
    }

    @Override
    public final Object invoke(Object session) {
        ServerSession player = new ServerSession(context, source, executor, controller);
        player.load((JSONObject) session, startMs);
        return onReady.invoke(player);
    }
}
