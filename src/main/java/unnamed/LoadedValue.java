/*
 * A loaded value handed to a one-argument callback; ForwardingCallback kind 3 reads it with
 * getValue().
 */
package unnamed;

public final class LoadedValue {
    public final Object value;

    public LoadedValue(Object value) {
        this.value = value;
    }

    public final Object getValue() {
        return this.value;
    }
}
