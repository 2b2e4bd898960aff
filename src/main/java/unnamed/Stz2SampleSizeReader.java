/*
 * Reads per-sample sizes from a compact (stz2) sample size table, whose header gives a field width
 * and a sample count, returning one size per readSampleSize call in table order.
 */
package unnamed;

import androidx.media3.common.util.ParsableByteArray;

public final class Stz2SampleSizeReader implements SampleSizeReader {
  public final ParsableByteArray data;
  public final int fieldSize;
  public final int sampleCount;
  public int nibbleCount;
  public short cachedByte;

  public Stz2SampleSizeReader(LeafBox box) {
    this.data = box.data;
    // The first 12 bytes are passed over before the header fields.
    this.data.setPosition(12);
    // Only the low 8 bits of this word are kept; any value other than 8 or 16 takes the 4-bit
    // path.
    this.fieldSize = data.readUnsignedIntToInt() & 0xFF;
    this.sampleCount = data.readUnsignedIntToInt();
  }

  @Override
  public final int getFixedSampleSize() {
    return -1;
  }

  @Override
  public final int getSampleCount() {
    return sampleCount;
  }

  @Override
  public final int readSampleSize() {
    if (fieldSize == 8) {
      return data.readUnsignedByte();
    } else if (fieldSize == 16) {
      return data.readUnsignedShort();
    } else {
      // 4-bit sizes: two samples share one byte, high nibble first.
      int i = nibbleCount++;
      if (i % 2 == 0) {
        cachedByte = (short) data.readUnsignedByte();
        return (cachedByte & 0xF0) >> 4;
      } else {
        return cachedByte & 0x0F;
      }
    }
  }
}
