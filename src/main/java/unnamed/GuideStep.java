/*
 * The guide's "connect Webshare" step. run checks the connection (WebshareSession.checkConnection:
 * the TV app's account login taken over, or the username and then the password asked for) and,
 * once it is made, reports {"done": true} through handle; state tells whether a login is on hand.
 */
package unnamed;

import cz.bradevex.plugin.ActionRunner;
import cz.bradevex.plugin.Handle;
import cz.bradevex.plugin.PluginHost;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class GuideStep implements ActionRunner {
    public final PluginHost host;
    public final WebshareSession session;
    public Handle handle;

    public GuideStep(PluginHost host, WebshareSession session) {
        this.host = host;
        this.session = session;
    }

    public final Object stepId() {
        return "webshare";
    }

    @Override
    public final void run(String action, String paramsJson) {
        session.checkConnection(result -> {
            Handle handle = this.handle;
            if (Boolean.TRUE.equals(result) && handle != null) {
                handle.update(state(action, paramsJson));
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public final String state(String action, String paramsJson) {
        try {
            return new JSONObject().put("done", session.isLoggedIn()).toString();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
