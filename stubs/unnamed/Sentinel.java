// Stand-in for Guava's Suppliers marker lambdas; kind 5 is SUCCESSFULLY_COMPUTED, whose get() must never run.
package unnamed;

import com.google.common.base.Supplier;

public class Sentinel implements Supplier {
    public final byte kind;

    public Sentinel(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        throw new IllegalStateException();
    }
}
