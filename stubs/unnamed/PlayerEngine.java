// Stand-in for media3's ProgressiveMediaPeriod as PlayerTask uses it: its package-private
// pendingDeferredRetry (stopped), released and callback (sink) fields and maybeFinishPrepare
// (advance), which the public class does not expose.
package unnamed;

public class PlayerEngine {
    public boolean stopped;
    public boolean released;
    public EventSink sink;

    public void advance() {
    }
}
