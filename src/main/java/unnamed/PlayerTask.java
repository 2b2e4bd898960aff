/*
 * Runnable that runs one PlayerEngine operation chosen by the action byte. 0 sets stopped, 1 calls
 * advance, and any other value tells the sink the engine is ready.
 */
package unnamed;

public final class PlayerTask implements Runnable {
  public final byte action;
  public final PlayerEngine target;

  public PlayerTask(PlayerEngine obj, byte action) {
    this.action = action;
    this.target = obj;
  }

  @Override
  public final void run() {
    switch (action) {
      case 0 -> {
        ((PlayerEngine) target).stopped = true;
      }
      case 1 -> {
        ((PlayerEngine) target).advance();
      }
      default -> {
        // A released engine is skipped, so the sink gets no ready notice after release.
        if ((!((PlayerEngine) target).released)) {
          EventSink eventSink = ((PlayerEngine) target).sink;
          eventSink.notifyReady((PlayerEngine) target);
        }
      }
    }
  }
}
