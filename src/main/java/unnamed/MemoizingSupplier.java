/*
 * Wraps a Supplier so that its get runs at most once. The first result is cached in value, and the
 * delegate is then swapped for UNSET, which also frees it.
 */
package unnamed;

import com.google.common.base.Supplier;

public final class MemoizingSupplier implements Supplier {

   // stands in for the delegate once its value has been taken
   public static final Sentinel UNSET = new Sentinel((byte)5);

   public final Object lock = new Object();

   public volatile Supplier delegate;

   public Object value;

   public MemoizingSupplier(Supplier delegate) {

      this.delegate = delegate;
   }

   @Override
   public final Object get() {

      // This unlocked volatile check lets later calls skip the lock; the re-check inside stops a
      // second thread from calling the delegate again.
      if (this.delegate != UNSET) {

         synchronized (this.lock) {

            if (this.delegate != UNSET) {

               this.value = this.delegate.get();
               // value is written before the volatile write of UNSET, so a thread that reads UNSET
               // also sees the cached value. If get throws, delegate is left in place and the next
               // call retries.
               this.delegate = UNSET;
            }
         }
      }
      return this.value;
   }

   @Override
   public final String toString() {

      Object delegate = this.delegate;

      return new StringBuilder().append("Suppliers.memoize(").append(delegate == UNSET ? "<supplier that returned " + this.value + ">" : delegate).append(")").toString();
   }
}
