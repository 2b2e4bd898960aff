/*
 * Creates one AppEntry with a new PositionHolder when the class loads.
 */
package unnamed;

import androidx.media3.extractor.PositionHolder;

public final class AppEntry extends AppBase {
  static {
    new AppEntry(new PositionHolder());
  }

  public AppEntry(PositionHolder positionHolder) {
    super(positionHolder);
  }
}
