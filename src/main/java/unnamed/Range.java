/*
 * Immutable start/end pair with a reversed flag; EMPTY is a shared instance with start 0, end 0
 * and not reversed.
 */
package unnamed;

public final class Range {

   public static final Range EMPTY = new Range(0, 0, false);

   public final boolean reversed;
   public final int start;
   public final int end;

   public Range(int start, int end, boolean reversed) {

      this.reversed = reversed;
      this.start = start;
      this.end = end;
   }
}
