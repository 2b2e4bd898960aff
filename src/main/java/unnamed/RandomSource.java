/*
 * A random number in [0, 1).
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class RandomSource implements Function0 {
    /**
     * Single shared instance; the constructor is private.
     */
    public static final RandomSource INSTANCE = new RandomSource();

    private RandomSource() {
    }

    @Override
    public final Object invoke() {
        // Math.random() is returned boxed as a Double.
        return Math.random();
    }
}
