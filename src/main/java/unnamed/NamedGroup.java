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

    public NamedGroup(String name, List items, boolean required) {
        this.name = name;
        // unmodifiableList wraps the list rather than copying it, so later changes to the caller's
        // list show through.
        this.items = Collections.unmodifiableList(items);
        this.required = required;
    }

    public Object prepare(List list) {
        return this;
    }
}
