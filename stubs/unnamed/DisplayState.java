/*
 * Stand-in for media3's PgsParser.CueBuilder state (private): the palette, the run-length bitmap
 * data and the placement of the bitmap being assembled.
 */
package unnamed;

import androidx.media3.common.util.ParsableByteArray;

public final class DisplayState {
  public final int[] colors = new int[256];
  public final ParsableByteArray rle = new ParsableByteArray();
  public boolean paletteValid;
  public int videoWidth;
  public int videoHeight;
  public int x;
  public int y;
  public int width;
  public int height;
}
