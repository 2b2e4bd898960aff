// Stand-in for the library's no-op video listener behind VideoEventListener.NO_OP: every event is
// ignored (the interface's default methods).
package unnamed;

public final class NoOpVideoEventListener implements VideoEventListener {
}
