/*
 * Passes every SeekMap query to the wrapped delegate; subclasses may override getSeekPoints and
 * getDurationUs, while seekability and liveness always come from the delegate.
 */
package unnamed;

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
    public final boolean isLive() {
        return this.delegate.isLive();
    }

    @Override
    public SeekPoints getSeekPoints(long pos) {
        return this.delegate.getSeekPoints(pos);
    }

    @Override
    public long getDurationUs() {
        return this.delegate.getDurationUs();
    }
}
