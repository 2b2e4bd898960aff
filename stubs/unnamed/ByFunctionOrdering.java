/*
 * Stand-in for Guava's ByFunctionOrdering (package-private): orders values by a key computed from
 * each, compared with a given ordering.
 */
package unnamed;

import java.io.Serializable;
import java.util.Comparator;
import kotlin.jvm.functions.Function1;

public final class ByFunctionOrdering implements Comparator, Serializable {
  public final Function1 function;
  public final Comparator ordering;

  public ByFunctionOrdering(Function1 function, Comparator ordering) {
    this.function = function;
    this.ordering = ordering;
  }

  @Override
  public int compare(Object left, Object right) {
    return ordering.compare(function.invoke(left), function.invoke(right));
  }
}
