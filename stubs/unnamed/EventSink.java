// Stand-in for media3's MediaPeriod.Callback as PlayerTask uses it (onContinueLoadingRequested of
// the ProgressiveMediaPeriod stand-in).
package unnamed;

public interface EventSink {
    void onContinueLoadingRequested(PlayerEngine engine);
}
