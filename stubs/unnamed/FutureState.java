// Stand-in for Guava's AbstractFutureState.ATOMIC_HELPER (private): stores a waiter node's thread.
package unnamed;

public class FutureState {
    public static final FutureState atomicHelper = new FutureState();

    public void putThread(ThreadNode node, Thread thread) {
        node.thread = thread;
    }
}
