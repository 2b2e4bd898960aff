/*
 * The strategy of a Guava Splitter: its split method breaks a character sequence into an iterator
 * of pieces under the given splitter's options.
 */
package unnamed;

import java.util.Iterator;

public interface SplitStrategy {

   Iterator split(com.google.common.base.Splitter options, CharSequence sequence);
}
