/*
 * Maps one object to another; equals is redeclared with an argument that may be null.
 */
package unnamed;

import javax.annotation.CheckForNull;

public interface ValueMapper {
    Object apply(Object input);

    @Override
    boolean equals(@CheckForNull Object obj);
}
