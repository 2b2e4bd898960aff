/*
 * Groups a name, a read-only view of an item list and a required flag. prepare returns this unless
 * a subclass overrides it.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public abstract class NamedGroup {
    public final String name;
    public final List items;
    public final boolean required;

    public NamedGroup(String str, List list, boolean z) {
        this.name = str;
        // unmodifiableList wraps the list rather than copying it, so later changes to the caller's
        // list show through.
        this.items = Collections.unmodifiableList(list);
        this.required = z;
    }

    public Object prepare(List list) {
        return this;
    }
}
