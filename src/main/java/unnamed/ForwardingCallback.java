/*
 * One adapter for several callback interfaces, choosing its behaviour from kind and casting target
 * to a different type for each role. Callers must pair kind and target to match, since a mismatch
 * throws ClassCastException.
 */
package unnamed;

import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.container.ReorderingBufferQueue;
import androidx.media3.extractor.CeaUtil;

import com.google.common.collect.ImmutableList;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class ForwardingCallback implements Function0, Consumer, Function1, ReorderingBufferQueue.OutputConsumer {
    public final byte kind;
    public final Object target;

    public ForwardingCallback(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 3: {
                LoadedValue result = (LoadedValue) value;
                // A null result resumes with a pair of 1 and 1 instead.
                Integer one = 1;
                ((ResumeTask) target).invoke(result == null ? new Pair(one, one) : result.getValue());
                return Unit.INSTANCE;
            }
            case 4: {
                Throwable throwable = (Throwable) value;
                // A throwable without a message is reported as an empty string.
                String message = throwable.getMessage();
                ((Function1) target).invoke(message == null ? "" : message);
                return Unit.INSTANCE;
            }
            default: {
                // Builds sort keys for one track's JSON: the isoriginal flag, then whether index
                // equals the expected index in target, which a null target never does, then the
                // keys from TrackSortKeys.sortKeys.
                Long expectedIndex = (Long) target;
                JSONObject track = (JSONObject) value;
                Long originalKey = AudioTrackHelper.boolToLong(track.optBoolean("isoriginal"));
                long index = track.optLong("index");
                boolean isSelected = expectedIndex != null && index == expectedIndex.longValue();
                return CollectionsKt.plus(
                        ArraysKt.asList(new Long[]{originalKey, AudioTrackHelper.boolToLong(isSelected)}),
                        AudioTrackHelper.buildTrackFlags(track));
            }
        }
    }

    @Override
    public final void accept(Object value) {
        ((ImmutableList.Builder) target).add(value);
    }

    @Override
    public final void consume(long time, ParsableByteArray reader) {
        CaptionReader captionReader = (CaptionReader) this.target;
        switch (this.kind) {
            // Kind 2 uses consume; every other kind uses consumeEach on the same outputs.
            case 2:
                CeaUtil.consume(time, reader, captionReader.outputs);
                return;
            default:
                CeaUtil.consumeCcData(time, reader, captionReader.outputs);
                return;
        }
    }

    @Override
    public final Object invoke() {
        ((LocalPlayback) target).start();
        return Unit.INSTANCE;
    }
}
