/*
 * The channel-list load of one type (tv or cinema). Kind 1, its success: channels the server listed
 * but not yet known are read from the account, the screen is rendered, and the programs of the
 * type's channels are loaded (a kind-2 task) before it is rendered again. Kind 2 is that task.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class LoaderResultHandler implements Function1, Function0 {
    public final byte kind;
    public final ChannelStore state;
    public final String key;
    public final Function0 screenCallback;

    public LoaderResultHandler(ChannelStore state, String key, Function0 screenCallback, byte kind) {
        this.kind = kind;
        this.state = state;
        this.key = key;
        this.screenCallback = screenCallback;
    }

    @Override
    public final Object invoke(Object result) {
        for (String uuid : state.channelIds.keySet()) {
            if (!state.channels.containsKey(uuid)) {
                state.load(uuid);
            }
        }
        screenCallback.invoke();
        state.executor.execute(new LoaderResultHandler(state, key, null, (byte) 2), new LoadResultCallback((byte) 15), new LoadResultCallback((byte) 14));
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke() {
        try {
            for (Channel channel : state.channels(key)) {
                state.loadProgram(channel.id);
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
