/*
 * A loaded value handed to a one-argument callback; ForwardingCallback kind 3 reads it with
 * getValue().
 */
package unnamed;

public final class ResultA {
    public final Object value;

    public ResultA(Object value) {
        this.value = value;
    }

    public final Object getValue() {
        return this.value;
    }
}
