/*
 * Stand-in for media3's BinarySearchSeeker.SeekOperationParams.calculateNextSearchBytePosition,
 * which is protected: a linear estimate of the byte position of a target time between two bounds.
 */
package unnamed;

import androidx.media3.common.util.Util;

public final class InterpolationKt {
  private InterpolationKt() {}

  public static long interpolate(
      long targetTime,
      long floorTime,
      long ceilingTime,
      long floorByte,
      long ceilingByte,
      long bytesPerFrame) {
    if (floorByte + 1 >= ceilingByte || floorTime + 1 >= ceilingTime) {
      return floorByte;
    }
    long seekTimeDuration = targetTime - floorTime;
    float bytesPerTimeUnit = (float) (ceilingByte - floorByte) / (ceilingTime - floorTime);
    long bytesToSkip = (long) (seekTimeDuration * bytesPerTimeUnit);
    long confidenceInterval = bytesToSkip / 20;
    long estimatedPosition = floorByte + bytesToSkip - bytesPerFrame - confidenceInterval;
    return Util.constrainValue(estimatedPosition, floorByte, ceilingByte - 1);
  }
}
