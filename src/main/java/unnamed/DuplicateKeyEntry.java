/*
 * Holds a key and the two values that collided under it, and builds the matching error. Key a with
 * values 1 and 2 gives "Multiple entries with same key: a=1 and a=2".
 */
package unnamed;

public final class DuplicateKeyEntry {
    public final Object firstValue;
    public final Object key;
    public final Object secondValue;

    public DuplicateKeyEntry(Object key, Object firstValue, Object secondValue) {
        this.key = key;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public final IllegalArgumentException duplicateKeyError() {
        return new IllegalArgumentException("Multiple entries with same key: " + this.key + '=' + this.firstValue + " and " + this.key + '=' + this.secondValue);
    }
}
