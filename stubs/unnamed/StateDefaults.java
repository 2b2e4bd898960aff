/*
 * Stand-in for an unidentified media3 constant holder read by one of PgsDecoder's merged
 * constructors (the (Context) one).
 */
package unnamed;

public final class StateDefaults {
  public static final StateDefaults INITIAL = new StateDefaults();

  private StateDefaults() {}
}
