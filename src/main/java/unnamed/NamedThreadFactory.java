/*
 * ThreadFactory that gives every thread it creates the same fixed name, so the names do not tell
 * those threads apart.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
  public final String threadName;

  public NamedThreadFactory(String threadName) {
    this.threadName = threadName;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    return new Thread(runnable, threadName);
  }
}
