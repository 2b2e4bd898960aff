/*
 * Stand-in for the private STYLE_COLORS table of media3's Cea608Decoder: white, green, blue, cyan,
 * red, yellow, magenta.
 */
package unnamed;

import android.graphics.Color;

public final class Cea608Colors {
  public static final int[] COLORS = {
    Color.WHITE, Color.GREEN, Color.BLUE, Color.CYAN, Color.RED, Color.YELLOW, Color.MAGENTA
  };

  private Cea608Colors() {}
}
