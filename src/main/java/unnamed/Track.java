/*
 * One audio or subtitle track of the remote player: its index and the label shown for it.
 */
package unnamed;

public final class Track {
    public final Integer index;
    public final String name;

    public Track(Integer index, String name) {
        this.index = index;
        this.name = name;
    }
}
