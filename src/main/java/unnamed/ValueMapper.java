/*
 * Maps one object to another; equals is redeclared with an argument that may be null.
 */
package unnamed;

import javax.annotation.CheckForNull;

public abstract interface ValueMapper {
    public abstract Object apply(Object obj);

    @Override
    public abstract boolean equals(@CheckForNull Object obj);
}
