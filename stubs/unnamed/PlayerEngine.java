// Stand-in for media3's ProgressiveMediaPeriod as PlayerTask uses it: its package-private
// pendingDeferredRetry, released and callback fields and maybeFinishPrepare, which the public class
// does not expose.
package unnamed;

public class PlayerEngine {
    public boolean pendingDeferredRetry;
    public boolean released;
    public EventSink callback;

    public void maybeFinishPrepare() {
    }
}
