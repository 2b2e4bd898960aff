/*
 * Composite key of package name, session id and scope. equals compares the same three fields that
 * hashCode hashes, which keeps the two consistent for hash-based maps. All three fields must be
 * non-null, because equals calls equals on them directly.
 */
package unnamed;

import java.util.Objects;

public final class CacheKey {
    public final String packageName;
    public final String sessionId;
    public final Scope scope;

    public CacheKey(String packageName, String sessionId, Scope scope) {
        this.packageName = packageName;
        this.sessionId = sessionId;
        this.scope = scope;
    }

    @Override
    public final boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that instanceof CacheKey) {
            CacheKey key = (CacheKey) that;
            if (this.packageName.equals(key.packageName) && this.sessionId.equals(key.sessionId) && this.scope.equals(key.scope)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.packageName, this.sessionId, this.scope);
    }
}
