/*
 * Immutable record of one frame's index, offset, flags, enabled state, size and limit, set once by
 * the constructor.
 */
package unnamed;

public final class FrameInfo {
   public final int index;

   public final int offset;

   public final short flags;

   public final boolean enabled;

   public final int size;

   public final int limit;

   public FrameInfo(int index, long time, int offset, int flags, boolean enabled, int size, int limit) {

      this.index = index;

      this.offset = offset;
      // Only the low 16 bits are kept, so 0x12345 is stored as 0x2345.
      this.flags = (short)flags;
      this.enabled = enabled;
      this.size = size;
      this.limit = limit;
   }
}
