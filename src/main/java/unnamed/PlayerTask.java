/*
 * Runnable that runs one PlayerEngine operation chosen by the action byte. 0 sets
 * pendingDeferredRetry, 1 calls maybeFinishPrepare, and any other value asks the callback to continue
 * loading.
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
        target.pendingDeferredRetry = true;
      }
      case 1 -> {
        target.maybeFinishPrepare();
      }
      default -> {
        // A released engine is skipped, so the callback gets no request after release.
        if (!target.released) {
          target.callback.onContinueLoadingRequested(target);
        }
      }
    }
  }
}
