/*
 * A leaf MP4 box: the box data as a ParsableByteArray, with the integer type passed to
 * Mp4Box.
 */
package unnamed;

import androidx.media3.common.util.ParsableByteArray;

public final class LeafBox extends Mp4Box {
    public final ParsableByteArray data;

    public LeafBox(int type, ParsableByteArray data) {
        super(type);
        this.data = data;
    }
}
