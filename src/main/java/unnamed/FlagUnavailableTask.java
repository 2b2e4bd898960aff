/*
 * Background work on the WebshareFiles; kind 1 marks a file unavailable in its history.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FlagUnavailableTask implements Function0 {
    public final WebshareFiles files;
    public final String ident;
    public final byte kind;

    public FlagUnavailableTask(WebshareFiles files, String ident, byte kind) {
        this.files = files;
        this.ident = ident;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        synchronized (files.history) {
            files.history.flag(ident);
        }
        return Unit.INSTANCE;
    }
}
