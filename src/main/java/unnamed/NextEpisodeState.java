/*
 * Immutable value pairing a kind string with a CardInfo episode; equality, hashing and the string
 * form are all built from those two fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class NextEpisodeState {
    public final String kind;
    public final CardInfo episode;

    public NextEpisodeState(String kind, CardInfo episode) {
        this.kind = kind;
        this.episode = episode;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NextEpisodeState)) return false;
        NextEpisodeState s = (NextEpisodeState)other;
        if (!Intrinsics.areEqual(this.kind, s.kind)) return false;
        if (!Intrinsics.areEqual(this.episode, s.episode)) return false;
        return true;
    }

    public final int hashCode() {
        String s = this.kind;
        // A null field counts as 0, so kind "a" with no episode hashes to "a".hashCode() * 31,
        // that is 97 * 31 = 3007.
        int hash = (s == null ? 0 : s.hashCode()) * 31;
        CardInfo e = this.episode;
        return hash + (e == null ? 0 : e.hashCode());
    }

    public final String toString() {
        return "State(kind=" + this.kind + ", episode=" + this.episode + ")";
    }
}
