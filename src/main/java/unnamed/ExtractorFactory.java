/*
 * Builds an Extractor over a stream input from a position; release does nothing by default.
 */
package unnamed;

import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;

import java.io.IOException;

public interface ExtractorFactory {
    Extractor createExtractor(DefaultExtractorInput streamInput, long position) throws IOException;

    default void release() {
    }
}
