/*
 * Kotlin's error(message), which is compiled inline and so has no method to call: throws an
 * IllegalStateException whose message is the given one.
 */
package unnamed;

public final class Errors {
    private Errors() {
    }

    public static Void fail(Object message) {
        throw new IllegalStateException(String.valueOf(message));
    }
}
