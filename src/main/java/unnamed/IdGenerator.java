/*
 * Produces sequential string ids. The first generateNewId call sets the counter to start and
 * later calls add step. Each id is the optional "namespace/" prefix plus the counter, e.g.
 * namespace 3, start 10, step 5 gives "3/10", then "3/15".
 */
package unnamed;

import androidx.media3.common.util.Assertions;

public final class IdGenerator {
    public final String prefix;
    public final int start;
    public final int step;
    public int counter;
    public String id;

    public IdGenerator(int namespace, int start, int step) {
        if (namespace != Integer.MIN_VALUE)
            prefix = namespace + "/";
        else
            prefix = "";

        this.start = start;
        this.step = step;

        // Integer.MIN_VALUE marks that no id exists yet; ensureGenerated fails while it remains.
        counter = Integer.MIN_VALUE;
        id = "";
    }

    public IdGenerator(int start, int step) {
        this(Integer.MIN_VALUE, start, step);
    }

    public final void generateNewId() {
        if (counter == Integer.MIN_VALUE) {
            counter = start;
        } else {
            counter += step;
        }

        id = prefix + counter;
    }

    public final void ensureGenerated() {
        if (counter == Integer.MIN_VALUE)
            Assertions.checkState(false, "generateNewId() must be called before retrieving ids.");
    }
}
