/*
 * Runs one decoder callback on the callback's executor: kind 0 tells that an output buffer is
 * available, kind 1 that an input buffer is.
 */
package unnamed;

public final class CallbackRunnable implements Runnable {
  public final DecoderCallback callback;
  public final byte kind;

  public CallbackRunnable(DecoderCallback callback, byte kind) {
    this.callback = callback;
    this.kind = kind;
  }

  @Override
  public void run() {
    if (kind == 0) {
      callback.onOutputBufferAvailable();
    } else {
      callback.onInputBufferAvailable();
    }
  }
}
