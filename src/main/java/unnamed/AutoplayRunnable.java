/*
 * Kind 3: the success of a channel request; the reply text goes on to callback. Kind 29 (a Runnable)
 * looks up the next episode for an AutoplayState.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class AutoplayRunnable implements Function1, Runnable {
    public final byte kind;
    public final Object callback;

    public AutoplayRunnable(Object callback, byte kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object result) {
        return ((Function1) callback).invoke(result);
    }

    /** Kind 29: looks up the episode after the playing one and keeps it as the autoplay state's nextState. */
    @Override
    public final void run() {
        AutoplayState state = (AutoplayState) callback;
        state.client.fetch(state.tmdbId, result -> {
            state.nextState = NextEpisode.after((EpisodeListing) result, state.season, state.episode);
            return kotlin.Unit.INSTANCE;
        });
    }
}
