/*
 * Comparator that orders by a primary comparator and consults a secondary one only on ties.
 * Equality, hashing and the text form all follow the contents of the comparator array.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

import com.google.common.collect.Ordering;

public final class CompoundOrdering extends Ordering implements Serializable {

   public final Comparator[] comparators;

   public CompoundOrdering(Comparator primary, Comparator secondary) {
      super();

      this.comparators = new Comparator[] { primary, secondary };
   }

   @Override
   public final int compare(Object left, Object right) {

      for (int i = 0; i < this.comparators.length; ++i) {

         int result = this.comparators[i].compare(left, right);
         // The first non-zero result wins: if primary gives -1, the answer is -1; if primary gives
         // 0 and secondary gives 3, the answer is 3.
         if (result != 0) return result;
      }
      return 0;
   }

   @Override
   public final boolean equals(Object object) {

      if (object == this) return true;
      if (!(object instanceof CompoundOrdering)) return false;

      // Compares element by element with each comparator's equals, so the same two comparators in
      // swapped order are not equal.
      return Arrays.equals(this.comparators, ((CompoundOrdering)object).comparators);
   }

   @Override
   public final int hashCode() {
      return Arrays.hashCode(this.comparators);
   }

   @Override
   public final String toString() {
      return "Ordering.compound(" + Arrays.toString(this.comparators) + ")";
   }
}
