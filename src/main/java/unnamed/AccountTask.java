/*
 * Background account work; kind 2 loads the channel lists of both styles, which fills the
 * store's channel ids.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AccountTask implements Function0 {
    public final ChannelStore channelStore;
    public final byte kind;

    public AccountTask(ChannelStore channelStore, byte kind) {
        this.channelStore = channelStore;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        new ActionDispatcher(channelStore, "tv", (byte) 2).invoke();
        new ActionDispatcher(channelStore, "cinema", (byte) 2).invoke();
        return Unit.INSTANCE;
    }
}
