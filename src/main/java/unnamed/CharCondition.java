/*
 * Condition on characters: apply casts to Character and calls matchesChar, which returns false
 * unless overridden.
 */
package unnamed;

public abstract class CharCondition implements Condition {

    public boolean matchesChar(char c) {
        return false;
    }

    @Override
    public final boolean apply(Object input) {
        return matchesChar(((Character)input));
    }
}
