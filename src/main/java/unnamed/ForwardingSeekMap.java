/*
 * Passes every SeekMap query to the wrapped delegate; subclasses may override getSeekPoints and
 * getDurationUs, while seekability always comes from the delegate.
 */
package unnamed;

import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.SeekMap.SeekPoints;

public abstract class ForwardingSeekMap implements SeekMap {
    public final SeekMap delegate;

    public ForwardingSeekMap(SeekMap delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean isSeekable() {
        return this.delegate.isSeekable();
    }

    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        return this.delegate.getSeekPoints(timeUs);
    }

    @Override
    public long getDurationUs() {
        return this.delegate.getDurationUs();
    }
}
