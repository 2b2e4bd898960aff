/*
 * Kind 1: the reply of a channel request (the channel's program, {"program":[...]}) is kept for
 * the channel, then listener runs.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ProgramCallback implements Function1 {
    public final byte kind;
    public final ChannelMenu menu;
    public final String channelId;
    public final Function0 listener;

    public ProgramCallback(ChannelMenu menu, String channelId, Function0 listener, byte kind) {
        this.kind = kind;
        this.menu = menu;
        this.channelId = channelId;
        this.listener = listener;
    }

    @Override
    public final Object invoke(Object reply) {
        ((ChannelStore) menu.accounts).setProgram(channelId, (String) reply);
        listener.invoke();
        return Unit.INSTANCE;
    }
}
