/*
 * Stand-in for androidx.media3.container.Mp4Box, the base of a parsed MP4 box: media3's constructor
 * is package-private, so LeafBox (Mp4Box.LeafBox) cannot extend the real class.
 */
package unnamed;

public abstract class Mp4Box {
    public final int type;

    public Mp4Box(int type) {
        this.type = type;
    }
}
