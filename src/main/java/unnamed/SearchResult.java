/*
 * The outcome of a Webshare link search: the ranked releases (ScoredRelease, best first) merged
 * with the cache, the queries that were sent, and how many of them were answered.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class SearchResult {
    public final ArrayList releases;
    public final List queries;
    public final int answered;

    public SearchResult(ArrayList releases, List queries, int answered) {
        this.releases = releases;
        this.queries = queries;
        this.answered = answered;
    }
}
