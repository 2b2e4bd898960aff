/*
 * The Webshare account of the settings. login checks the connection: it takes over the TV app's
 * account login or asks for the username and then the password (WebshareSession.checkConnection,
 * whose login chain stores user, password and token); logout clears them.
 * refresh reads the account's user and VIP status with the stored token on the executor, and state
 * shows what is known.
 */
package unnamed;

import cz.bradevex.plugin.PluginHost;
import cz.bradevex.tv.direct.WebshareApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class AccountManager {
    public final PluginHost host;
    public final WebshareSession session;
    public final WebshareApi api;
    public final TaskExecutor executor;
    /** The last user data read from Webshare, or null. */
    public volatile WebshareApi.User user;

    public AccountManager(PluginHost host, WebshareSession session, WebshareApi api, TaskExecutor executor) {
        this.host = host;
        this.session = session;
        this.api = api;
        this.executor = executor;
    }

    /** done gets TRUE once logged in, FALSE when a dialog was cancelled or the login failed. */
    public final void login(Function1 done) {
        Function1 loggedIn = result -> {
            if (Boolean.TRUE.equals(result)) {
                refresh();
            }
            return done.invoke(result);
        };
        session.checkConnection(loggedIn);
    }

    public final void logout() {
        session.secrets.login("", "", "");
        user = null;
    }

    public final void refresh() {
        executor.execute(() -> api.user(session.getToken()), result -> {
            user = (WebshareApi.User) result;
            return Unit.INSTANCE;
        }, error -> {
            user = null;
            return Unit.INSTANCE;
        });
    }

    /** {"user", "connected", "vip", "vipUntil"}. */
    public final JSONObject state() {
        try {
            WebshareApi.User user = this.user;
            return new JSONObject().put("user", session.secrets.get("wsuser")).put("connected", session.isLoggedIn())
                    .put("vip", user != null && user.getVip()).putOpt("vipUntil", user != null ? user.getVipUntil() : null);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
