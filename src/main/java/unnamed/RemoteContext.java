/*
 * The last state the remote screen polled (the reply JSON), shared by its poller and handle.
 */
package unnamed;

public final class RemoteContext {
    public volatile Object data;
}
