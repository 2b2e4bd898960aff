/*
 * Callback that resumes a shared ChannelTask by calling playChannel, whatever mode it was built
 * with, and always returns Unit.INSTANCE.
 */
package unnamed;

public final class ChannelTaskCallback implements ResultCallback {

   public final byte mode;

   public final ChannelTask state;

   public ChannelTaskCallback(ChannelTask state, byte mode) {

      this.mode = mode;
      this.state = state;
   }

   @Override
   public final Object apply(Object object) {

      // mode 0 receives a completion, any other mode a Throwable; the task goes on either way
      switch (this.mode) {

         case 0:
            this.state.playChannel();
            break;

         default:
            this.state.playChannel();
            break;
      }
      return Unit.INSTANCE;
   }
}
