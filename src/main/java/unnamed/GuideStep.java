/*
 * The guide's "connect Webshare" step. run asks for the username and then the password (the
 * ContinuationTask kind-7 login chain) and reports {"done": true|false} through handle; state tells
 * whether a login is on hand.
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
        Function1 done = result -> {
            Handle handle = this.handle;
            if (handle != null) {
                handle.update(state(action, paramsJson));
            }
            return Unit.INSTANCE;
        };
        session.promptUsername(entered -> Boolean.TRUE.equals(entered)
                ? new ContinuationTask(host.ui(), session, done, (byte) 7).invoke(session.secrets.get("wsuser"))
                : done.invoke(Boolean.FALSE));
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
