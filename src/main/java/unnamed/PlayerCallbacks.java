/*
 * Callback contract where only createProducer must be implemented; the event, start and stop hooks
 * default to doing nothing.
 */
package unnamed;

public interface PlayerCallbacks {
    default void onEvent(PlayerEvent event) {
    }

    default void onStart() {
    }

    default void onStop() {
    }

    Producer createProducer(ProducerType type);
}
