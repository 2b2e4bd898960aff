/*
 * One-argument functions of the hero panel, by kind: 19 turns an episode still path into its
 * TMDB image URL; 20 is the error handler of an image download, which leaves the image out.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Mapper implements Function1 {
    public final byte kind;

    public Mapper(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        if (kind == 19) {
            return "https://image.tmdb.org/t/p/w780" + value;
        }
        return Unit.INSTANCE;
    }
}
