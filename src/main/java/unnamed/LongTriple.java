/*
 * Holds three immutable long values, compared for equality on all three and ordered by the first
 * alone.
 */
package unnamed;

import java.util.Objects;

public final class LongTriple implements Comparable {
    public final long first;
    public final long second;
    public final long third;

    public LongTriple(long first, long second, long third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Orders by first only, so triples that differ just in second or third compare as 0; the cast
     * throws ClassCastException for any other type.
     */
    @Override
    public final int compareTo(Object other) {
        LongTriple otherTriple = (LongTriple) other;
        return Long.compare(this.first, otherTriple.first);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LongTriple)) {
            return false;
        }
        LongTriple other = (LongTriple) obj;
        return this.first == other.first && this.second == other.second && this.third == other.third;
    }

    /**
     * Hashes the same three fields that equals compares, so equal triples always share a hash.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(Long.valueOf(this.first), Long.valueOf(this.second), Long.valueOf(this.third));
    }
}
