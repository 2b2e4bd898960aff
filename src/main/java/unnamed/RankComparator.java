/*
 * Orders ranked entries by kind. Kind 11: entries are kotlin.Pair(ScoredRelease, List of Long keys)
 * from ReleaseParser.rankReleases, compared key by key, greatest first, so the best release sorts
 * first; equal key lists compare as 0 and keep their order in a stable sort.
 */
package unnamed;

import java.util.Comparator;
import java.util.List;

import kotlin.Pair;

public final class RankComparator implements Comparator {
    public final byte kind;

    public RankComparator(byte kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object left, Object right) {
        List leftKeys = (List) ((Pair) left).getSecond();
        List rightKeys = (List) ((Pair) right).getSecond();
        int count = Math.min(leftKeys.size(), rightKeys.size());
        for (int i = 0; i < count; i++) {
            int cmp = Long.compare(((Number) rightKeys.get(i)).longValue(), ((Number) leftKeys.get(i)).longValue());
            if (cmp != 0) {
                return cmp;
            }
        }
        return Integer.compare(rightKeys.size(), leftKeys.size());
    }
}
