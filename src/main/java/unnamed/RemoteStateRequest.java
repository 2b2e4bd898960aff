/*
 * Receives a polled remote-playback state: keeps it in the context and renders the screen again.
 */
package unnamed;

import cz.bradevex.plugin.ScreenSink;
import cz.bradevex.plugin.Ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Handles the reply to a remote-state poll.
 */
public final class RemoteStateRequest implements Function1 {
    public final RemoteContext context;
    public final String deviceId;
    public final KodiRemoteScreen screen;
    public final ScreenSink sink;
    public final String route;
    public final Ui ui;

    public RemoteStateRequest(RemoteContext context, String deviceId, KodiRemoteScreen screen, ScreenSink sink, String route, Ui ui) {
        this.context = context;
        this.deviceId = deviceId;
        this.screen = screen;
        this.sink = sink;
        this.route = route;
        this.ui = ui;
    }

    @Override
    public final Object invoke(Object body) {
        try {
            // The body is parsed and stored before the redraw, so showRemote reads the new state
            // from the context. A body that is not JSON throws here and leaves the previous data
            // in place.
            context.data = new JSONObject((String) body);
            // Redraws with the same arguments this request was built with.
            KodiRemoteScreen.showRemote(context, deviceId, screen, sink, route, ui);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any Throwable unchecked without wrapping it; callers write throw only to end the
     * method.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
