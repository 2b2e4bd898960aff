/*
 * Holds one DataSource.Factory, fixed at construction, for other code to read.
 */
package unnamed;

import androidx.media3.datasource.DataSource;

public final class SourceHolder {
    public final DataSource.Factory source;

    public SourceHolder(DataSource.Factory source) {
        this.source = source;
    }
}
