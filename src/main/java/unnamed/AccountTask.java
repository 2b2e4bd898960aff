/*
 * Background account work; kind 2 loads the channel lists of both styles, which fills the
 * account's channel ids.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AccountTask implements Function0 {
    public final ChannelStore state;
    public final byte kind;

    public AccountTask(ChannelStore state, byte kind) {
        this.state = state;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        new ActionDispatcher(state, "tv", (byte) 2).invoke();
        new ActionDispatcher(state, "cinema", (byte) 2).invoke();
        return Unit.INSTANCE;
    }
}
