/*
 * A value built once, on first use, by its initializer.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class LazyValue {
    public Function0 initializer;
    public volatile Object value;

    public LazyValue(Function0 initializer) {
        this.initializer = initializer;
    }

    public final synchronized Object get() {
        if (initializer != null) {
            value = initializer.invoke();
            initializer = null;
        }
        return value;
    }
}
