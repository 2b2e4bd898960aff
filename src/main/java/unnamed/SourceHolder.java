/*
 * Holds one DataSourceFactory, fixed at construction, for other code to read.
 */
package unnamed;

public final class SourceHolder {
    public final DataSourceFactory source;

    public SourceHolder(DataSourceFactory source) {
        this.source = source;
    }
}
