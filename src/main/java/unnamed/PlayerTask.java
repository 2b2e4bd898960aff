/*
 * Runnable that runs one PlayerEngine operation chosen by the action byte. 0 sets stopped, 1 calls
 * advance, and any other value tells the sink the engine is ready.
 */
package unnamed;

public final class PlayerTask implements Runnable {
  public final byte action;
  public final PlayerEngine target;

  public PlayerTask(PlayerEngine target, byte action) {
    this.action = action;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (action) {
      case 0 -> {
        target.stopped = true;
      }
      case 1 -> {
        target.advance();
      }
      default -> {
        // A released engine is skipped, so the sink gets no ready notice after release.
        if (!target.released) {
          target.sink.notifyReady(target);
        }
      }
    }
  }
}
