/*
 * Single-method callback that takes an e6 and a ua0.
 */
package unnamed;

public interface ResultCallback {

  void onResult(e6 source, ua0 info);
}
