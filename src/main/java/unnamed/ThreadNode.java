/*
 * Linked node that records a thread: the no-argument constructor stores the calling thread through
 * FutureState.atomicHelper, while EMPTY stores none.
 */
package unnamed;

public final class ThreadNode {
    public static final ThreadNode EMPTY = new ThreadNode(0);
    public volatile ThreadNode next;
    public volatile Thread thread;

    public ThreadNode() {
        FutureState.atomicHelper.putThread(this, Thread.currentThread());
    }

    // Marker node that records no thread
    public ThreadNode(int unused) {}
}
