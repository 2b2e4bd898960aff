/*
 * Stand-in for an unidentified media3 constant holder read by one of PgsDecoder's merged
 * constructors (the (Context) one).
 */
package unnamed;

public final class Defaults {
  public static final Defaults DEFAULT = new Defaults();

  private Defaults() {}
}
