/*
 * Mutable holder for a chunk's length, index and offset.
 */
package unnamed;

public final class ChunkInfo {
  public int length;
  public int index;
  public long offset;

  public ChunkInfo() {}
}
