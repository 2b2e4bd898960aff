/*
 * Creates one AppEntry with a new PositionHolder when the class loads.
 */
package unnamed;

public final class AppEntry extends AppBase {
  static {
    new AppEntry(new PositionHolder());
  }

  public AppEntry(PositionHolder POSITION_UNSET) {
    super(POSITION_UNSET);
  }
}
