/*
 * Makes sure the Webshare session has a token before playback asks for a file link: the token is
 * fetched (logging in when needed) in the background; the result needs nothing more.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SessionAction implements Function0, Function1 {
    public final WebshareSession session;

    public SessionAction(WebshareSession session) {
        this.session = session;
    }

    @Override
    public final Object invoke() {
        return session.getToken();
    }

    @Override
    public final Object invoke(Object token) {
        return Unit.INSTANCE;
    }
}
