/*
 * Receives a message given as an integer code plus an untyped object.
 */
package unnamed;

public interface MessageTarget {
    void handleMessage(int messageType, Object message);
}
