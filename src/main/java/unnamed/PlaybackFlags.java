/*
 * Immutable holder of a position in microseconds, an index and an enabled flag, with no behaviour.
 */
package unnamed;

public final class PlaybackFlags {
    public final boolean enabled;
    public final int index;
    public final long positionUs;

    public PlaybackFlags(long positionUs, int index, boolean enabled) {
        this.positionUs = positionUs;
        this.enabled = enabled;
        this.index = index;
    }
}
