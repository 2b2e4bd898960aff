/*
 * Something that can refresh what it shows; TaskRunnable kind 1 calls it.
 */
package unnamed;

public interface Refresher {
    void refresh();
}
