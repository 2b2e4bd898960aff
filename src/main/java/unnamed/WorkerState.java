/*
 * Volatile finished flag and count, visible across threads.
 */
package unnamed;

public final class WorkerState {
    public volatile boolean finished;
    public volatile int count;
}
