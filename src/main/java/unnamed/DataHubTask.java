/*
 * Background work on the DataHub; kind 1 marks a file unavailable in the history.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DataHubTask implements Function0 {
    public final DataHub hub;
    public final String ident;
    public final byte kind;

    public DataHubTask(DataHub hub, String ident, byte kind) {
        this.hub = hub;
        this.ident = ident;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        synchronized (hub.history) {
            hub.history.flag(ident);
        }
        return Unit.INSTANCE;
    }
}
