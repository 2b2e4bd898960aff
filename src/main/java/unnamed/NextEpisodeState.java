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
        NextEpisodeState that = (NextEpisodeState)other;
        if (!Intrinsics.areEqual(this.kind, that.kind)) return false;
        if (!Intrinsics.areEqual(this.episode, that.episode)) return false;
        return true;
    }

    public final int hashCode() {
        // A null field counts as 0, so kind "a" with no episode hashes to "a".hashCode() * 31,
        // that is 97 * 31 = 3007.
        int hash = (kind == null ? 0 : kind.hashCode()) * 31;
        return hash + (episode == null ? 0 : episode.hashCode());
    }

    public final String toString() {
        return "State(kind=" + this.kind + ", episode=" + this.episode + ")";
    }
}
