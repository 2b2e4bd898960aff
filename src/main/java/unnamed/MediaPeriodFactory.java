/*
 * Builds an Extractor over a stream input from a position; release does nothing by default.
 */
package unnamed;

import java.io.IOException;

public interface MediaPeriodFactory {
    Extractor createPeriod(StreamInput streamInput, long position) throws IOException;

    default void release() {
    }
}
