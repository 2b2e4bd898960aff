/*
 * Condition on characters: apply casts to Character and calls matchesChar, which returns false
 * unless overridden.
 */
package unnamed;

import com.google.common.base.Predicate;

public abstract class CharCondition implements Predicate {

    public boolean matchesChar(char c) {
        return false;
    }

    @Override
    public final boolean apply(Object input) {
        return matchesChar(((Character)input));
    }
}
