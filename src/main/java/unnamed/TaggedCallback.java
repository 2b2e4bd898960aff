/*
 * Callbacks that have nothing left to do, by kind: 18 is the snapshot cache's default "snapshots
 * changed" callback (Entry replaces it with one that refreshes the rows); 19 ends a snapshot fetch
 * that a URL lookup started.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class TaggedCallback implements Function0, Function1 {
    public final byte kind;

    public TaggedCallback(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }

    /** Kind 20: the link cache's key of a ranked release, its Webshare file ident. */
    @Override
    public final Object invoke(Object release) {
        return ((ScoredRelease) release).file.getIdent();
    }
}
