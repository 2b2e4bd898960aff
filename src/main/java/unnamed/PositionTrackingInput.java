/*
 * Covers three uses, selected by mode. In mode 0 it is a growable bitset: value holds 64 bits and
 * target links to the next bucket of 64 higher indices. In mode 2 it is an ExtractorInput view
 * over a DefaultExtractorInput, and value is an offset subtracted from every position and length, so reads
 * and peeks pass straight through. With an ExtractorOutput as target, output calls are forwarded,
 * and seek maps are wrapped before they are handed on.
 */
package unnamed;

import androidx.media3.common.util.Assertions;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;
import java.io.IOException;

public final class PositionTrackingInput implements ExtractorInput, ExtractorOutput {
    public final byte mode;
    public Object target;
    public long value;

    public PositionTrackingInput(byte mode, long value, Object target) {
        this.mode = mode;
        this.value = value;
        this.target = target;
    }

    public PositionTrackingInput() {
        this.mode = 0;
        this.value = 0;
    }

    /**
     * The offset may not exceed the inner stream's current position, so getPosition starts at zero
     * or above. For example, position 100 with offset 40 reports 60.
     */
    public PositionTrackingInput(DefaultExtractorInput inner, long offset) {
        this.mode = 2;
        this.target = inner;
        Assertions.checkArgument(inner.getPosition() >= offset);
        this.value = offset;
    }

    @Override
    public final String toString() {
        // Prints the higher buckets first, joined with "xx". A bucket holding 5 whose next bucket
        // holds 1 prints "1xx101".
        switch (this.mode) {
            case 0:
                PositionTrackingInput next = (PositionTrackingInput) this.target;
                if (next == null) {
                    return Long.toBinaryString(this.value);
                }
                return next.toString() + "xx" + Long.toBinaryString(this.value);
            default:
                return super.toString();
        }
    }

    // Counts the set bits below the given index, across chained buckets.
    public final int countOnesBefore(int index) {
        PositionTrackingInput next = (PositionTrackingInput) this.target;
        if (next == null) {
            long bits = this.value;
            if (index >= 64) {
                return Long.bitCount(bits);
            }
            // The mask (1L << index) - 1 keeps only the bits below index. Index 3 on the bits 1011
            // keeps 011, which counts 2.
            return Long.bitCount(bits & (1L << index) - 1L);
        }
        if (index < 64) {
            return Long.bitCount(this.value & (1L << index) - 1L);
        }
        // Past the first 64 indices, this bucket's full count is added to the next bucket's count
        // below index - 64. Index 70 counts all bits here plus the bits below 6 in the next
        // bucket.
        int below = next.countOnesBefore(index - 64);
        return Long.bitCount(this.value) + below;
    }

    public final boolean get(int index) {
        if (index >= 64) {
            // Reading past index 63 appends an empty bucket when none exists, so even get can grow
            // the chain.
            if (this.target == null) {
                this.target = new PositionTrackingInput();
            }
            return ((PositionTrackingInput) this.target).get(index - 64);
        }
        return (this.value & 1L << index) != 0L;
    }

    /**
     * Clears every bucket's bits but keeps the chain of buckets.
     */
    public final void reset() {
        this.value = 0L;
        PositionTrackingInput next = (PositionTrackingInput) this.target;
        if (next != null) {
            next.reset();
        }
    }

    @Override
    public final boolean readFully(byte[] buffer, int offset, int length, boolean allowEof) throws IOException {
        return ((DefaultExtractorInput) this.target).readFully(buffer, offset, length, allowEof);
    }

    @Override
    public final boolean peekFully(byte[] buffer, int offset, int length, boolean allowEof) throws IOException {
        return ((DefaultExtractorInput) this.target).peekFully(buffer, offset, length, allowEof);
    }

    @Override
    public final void endTracks() {
        ((ExtractorOutput) this.target).endTracks();
    }

    @Override
    public final void seekMap(SeekMap seekMap) {
        ExtractorOutput output = (ExtractorOutput) this.target;
        // The seek map is wrapped in a SeekMapWrapper that also holds this object before the
        // target receives it.
        output.seekMap(new SeekMapWrapper(this, seekMap, seekMap));
    }

    @Override
    public final void skipFully(int length) throws IOException {
        ((DefaultExtractorInput) this.target).skipFully(length, false);
    }

    @Override
    public final long getPeekPosition() {
        // Subtracting the offset makes the wrapped stream's byte at that offset appear as position
        // 0. For example, a peek position of 120 with offset 40 reports 80.
        return ((DefaultExtractorInput) this.target).getPeekPosition() - this.value;
    }

    @Override
    public final long getPosition() {
        return ((DefaultExtractorInput) this.target).getPosition() - this.value;
    }

    @Override
    public final void peekFully(byte[] buffer, int offset, int length) throws IOException {
        ((DefaultExtractorInput) this.target).peekFully(buffer, offset, length, false);
    }

    @Override
    public final long getLength() {
        return ((DefaultExtractorInput) this.target).getLength() - this.value;
    }

    @Override
    public final void resetPeekPosition() {
        ((DefaultExtractorInput) this.target).resetPeekPosition();
    }

    @Override
    public final void advancePeekPosition(int length) throws IOException {
        ((DefaultExtractorInput) this.target).advancePeekPosition(length, false);
    }

    @Override
    public final TrackOutput track(int id, int type) {
        return ((ExtractorOutput) this.target).track(id, type);
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        return ((DefaultExtractorInput) this.target).read(buffer, offset, length);
    }

    @Override
    public final void readFully(byte[] buffer, int offset, int length) throws IOException {
        ((DefaultExtractorInput) this.target).readFully(buffer, offset, length, false);
    }

    @Override
    public final int skip(int length) throws IOException {
        return ((DefaultExtractorInput) this.target).skip(length);
    }

    @Override
    public final boolean skipFully(int length, boolean allowEof) throws IOException {
        return ((DefaultExtractorInput) this.target).skipFully(length, allowEof);
    }

    @Override
    public final int peek(byte[] buffer, int offset, int length) throws IOException {
        return ((DefaultExtractorInput) this.target).peek(buffer, offset, length);
    }

    @Override
    public final boolean advancePeekPosition(int length, boolean allowEof) throws IOException {
        return ((DefaultExtractorInput) this.target).advancePeekPosition(length, allowEof);
    }

    @Override
    public final <E extends Throwable> void setRetryPosition(long position, E e) throws E {
        ((DefaultExtractorInput) this.target).setRetryPosition(position + this.value, e);
    }
}
