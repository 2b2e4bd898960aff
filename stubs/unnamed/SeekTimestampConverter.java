/*
 * Stand-in for media3's BinarySearchSeeker.SeekTimestampConverter (protected): converts a seek time
 * to the target value that the binary search compares against.
 */
package unnamed;

public interface SeekTimestampConverter {
  long mapTime(long timeUs);
}
