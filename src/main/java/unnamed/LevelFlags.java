/*
 * Mutable holder for three flags and a byte level.
 */
package unnamed;

public final class LevelFlags {
  public boolean locked;
  public boolean enabled;
  public boolean visible;
  public byte level;
}
