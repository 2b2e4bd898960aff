/*
 * Small callbacks with nothing to capture: kind 6 completes a request whose answer is not needed,
 * kind 24 ranks a subtitle track (full before forced, plain before impaired, default first).
 */
package unnamed;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class SimpleAction implements Function0, Function1 {
    public final byte kind;

    public SimpleAction(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 24: {
                JSONObject track = (JSONObject) value;
                return ArraysKt.asList(new Long[]{AudioTrackHelper.boolToLong(!track.optBoolean("isforced")),
                        AudioTrackHelper.boolToLong(!track.optBoolean("isimpaired")), AudioTrackHelper.boolToLong(track.optBoolean("isdefault"))});
            }
            default:
                return Unit.INSTANCE;
        }
    }
}
