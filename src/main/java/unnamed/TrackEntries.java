/*
 * List of frames with an optional presentation time. Appending returns a new instance with a
 * combined array and this instance's time, or returns this when there is nothing to add.
 * C.TIME_UNSET marks an unset time: the frames-only constructors use it, and toString leaves it
 * out.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.Metadata;
import com.google.common.primitives.Longs;

import java.util.Arrays;
import java.util.List;

public final class TrackEntries {
    public final long presentationTimeUs;
    public final Metadata.Entry[] entries;

    public TrackEntries(long presentationTimeUs, Metadata.Entry... entries) {
        this.presentationTimeUs = presentationTimeUs;
        this.entries = entries;
    }

    public TrackEntries(Metadata.Entry... entries) {
        this(C.TIME_UNSET, entries);
    }

    public TrackEntries(List<? extends Metadata.Entry> entries) {
        // The list is copied into an array, and the time is unset.
        this((Metadata.Entry[]) entries.toArray(new Metadata.Entry[0]));
    }

    public final TrackEntries appendEntries(Metadata.Entry... frames) {
        TrackEntries trackEntries;
        if (frames.length == 0) {
            trackEntries = this;
        } else {
            // The array grows to the combined length, and the new frames fill the tail. With 2
            // existing and 3 new frames, the new ones land at positions 2 to 4.
            Metadata.Entry[] combined = Arrays.copyOf(this.entries, this.entries.length + frames.length);
            System.arraycopy(frames, 0, combined, this.entries.length, frames.length);
            trackEntries = new TrackEntries(this.presentationTimeUs, combined);
        }
        return trackEntries;
    }

    public final TrackEntries concatenate(TrackEntries other) {
        TrackEntries that;
        // A null argument returns this. A non-null one keeps this instance's time and ignores the
        // other's.
        if (other == null) {
            that = this;
        } else {
            that = appendEntries(other.entries);
        }
        return that;
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || TrackEntries.class != o.getClass()) {
            return false;
        }
        TrackEntries that = (TrackEntries) o;
        // Frames are compared element by element with equals, together with the time.
        return Arrays.equals(this.entries, that.entries) && this.presentationTimeUs == that.presentationTimeUs;
    }

    public final int hashCode() {
        int result = Arrays.hashCode(this.entries) * 31;
        return Longs.hashCode(this.presentationTimeUs) + result;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("entries=");
        sb.append(Arrays.toString(this.entries));
        String time;
        if (this.presentationTimeUs == C.TIME_UNSET) {
            time = "";
        } else {
            time = ", presentationTimeUs=" + this.presentationTimeUs;
        }
        sb.append(time);
        return sb.toString();
    }
}
