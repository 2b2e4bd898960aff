/*
 * The number of answers a fan-out still waits for.
 */
package unnamed;

public final class Counter {
    public int count;
}
