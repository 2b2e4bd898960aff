/*
 * Callback that resumes a shared ChannelTask by invoking it, whatever mode it was built with, and
 * always returns Unit.INSTANCE.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ChannelTaskCallback implements Function1 {

   public final byte mode;

   public final ChannelTask state;

   public ChannelTaskCallback(ChannelTask state, byte mode) {

      this.mode = mode;
      this.state = state;
   }

   @Override
   public final Object invoke(Object object) {

      // mode 0 receives a completion, any other mode a Throwable; the task goes on either way
      switch (this.mode) {

         case 0:
            this.state.invoke();
            break;

         default:
            this.state.invoke();
            break;
      }
      return Unit.INSTANCE;
   }
}
