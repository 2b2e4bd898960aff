/*
 * Stand-in for media3's Cea608Decoder.CueBuilder.CueStyle (private): a style that starts at a
 * character position of the caption row.
 */
package unnamed;

public final class StyleSpanMarker {
  public final int style;
  public final boolean underline;
  public int position;

  public StyleSpanMarker(int style, boolean underline, int position) {
    this.style = style;
    this.underline = underline;
    this.position = position;
  }
}
