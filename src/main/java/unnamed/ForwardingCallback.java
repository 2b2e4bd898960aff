/*
 * One adapter for several callback interfaces, choosing its behaviour from kind and casting target
 * to a different type for each role. Callers must pair kind and target to match, since a mismatch
 * throws ClassCastException.
 */
package unnamed;

import org.json.JSONObject;

public final class ForwardingCallback implements Callback, CallbackB, Callback2, CallbackD, CallbackE {
    public final byte kind;
    public final Object target;

    public ForwardingCallback(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object transform(Object value) {
        switch (this.kind) {
            case 3: {
                ResultA result = (ResultA) value;
                // A null result resumes with a Countdown of 1 and 1 instead.
                Integer one = 1;
                ((ResumeTask) target).resume(result == null ? new Countdown(one, one) : result.getValue());
                return qc0.a;
            }
            case 4: {
                Throwable throwable = (Throwable) value;
                // A throwable without a message is reported as an empty string.
                String message = throwable.getMessage();
                ((ErrorCallback) target).onError(message == null ? "" : message);
                return qc0.a;
            }
            default: {
                // Builds sort keys for one track's JSON: the isoriginal flag, then whether index
                // equals the expected index in target, which a null target never does, then the
                // keys from TrackSortKeys.sortKeys.
                Long expectedIndex = (Long) target;
                JSONObject jsonObject = (JSONObject) value;
                Long originalKey = TrackSortKeys.booleanKey(jsonObject.optBoolean("isoriginal"));
                long index = jsonObject.optLong("index");
                boolean isSelected = expectedIndex != null && index == expectedIndex.longValue();
                return CollectionOps.concat(
                        ArrayOps.asList(new Long[]{originalKey, TrackSortKeys.booleanKey(isSelected)}),
                        TrackSortKeys.sortKeys(jsonObject));
            }
        }
    }

    @Override
    public final void accept(Object value) {
        ((CueBuilder) target).add((CueEntry) value);
    }

    @Override
    public final void dispatch(long time, ByteReader reader) {
        HolderA holder = (HolderA) this.target;
        switch (this.kind) {
            // Kind 2 uses consume; every other kind uses consumeEach on the same outputs.
            case 2:
                ArrayUtil.consume(time, reader, holder.outputs);
                return;
            default:
                ArrayUtil.consumeEach(time, reader, holder.outputs);
                return;
        }
    }

    @Override
    public final Object invoke() {
        ((Releasable) target).release();
        return qc0.a;
    }
}
