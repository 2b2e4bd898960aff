/*
 * Interface whose split method breaks a character sequence into an iterator of pieces under the
 * given options.
 */
package unnamed;

import java.util.Iterator;

public interface Splitter {

   Iterator split(com.google.common.base.Splitter options, CharSequence sequence);
}
