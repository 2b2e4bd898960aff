/*
 * Picks one SniffingExtractor from the type byte and forwards sniff, seek, read and init to it
 * unchanged. prepareState and resetState are empty, and release does nothing.
 */
package unnamed;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import java.io.IOException;

public final class ImageExtractor implements Extractor {
  public final byte type;
  public final SniffingExtractor extractor;

  /**
   * Type 1 selects the image/png sniffer; every other value, including 0, selects the image/bmp
   * sniffer with its own constant. Both get the same final argument, 2.
   */
  public ImageExtractor(byte type) {
    this.type = type;
      switch (type) {
          case 1:
              extractor = new SniffingExtractor("image/png", 35152, 2);
              break;
          default:
              extractor = new SniffingExtractor("image/bmp", 16973, 2);
              break;
      }
  }

  private final void prepareState() {}

  private final void resetState() {}

  @Override
  public final boolean sniff(ExtractorInput input) throws IOException {
    // Whatever the type, the call goes to the one extractor chosen in the constructor.
    switch (type) {
      case 0:
        return extractor.sniff(input);
      default:
        return extractor.sniff(input);
    }
  }

  @Override
  public final void seek(long position, long timeUs) {
    switch (type) {
      case 0:
        extractor.seek(position, timeUs);
        break;
      default:
        extractor.seek(position, timeUs);
        break;
    }
  }

  @Override
  public final int read(ExtractorInput input, PositionHolder positionHolder) throws IOException {
    switch (type) {
      case 0:
        return extractor.read(input, positionHolder);
      default:
        return extractor.read(input, positionHolder);
    }
  }

  @Override
  public final void init(ExtractorOutput extractorOutput) {
    switch (type) {
      case 0:
        extractor.init(extractorOutput);
        break;
      default:
        extractor.init(extractorOutput);
        break;
    }
  }

  @Override
  public final void release() {
    switch (type) {
      default:
        break;
    }
  }
}
