/*
 * Lifecycle events in a fixed order, plus ON_ANY. entries wraps values() once, when the class
 * loads.
 */
package unnamed;

public enum LifecycleEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY,
    ON_ANY;

    private static final EntryList entries = new ArrayEntryList(values());
    public static final LifecycleEventCompanion Companion = new LifecycleEventCompanion();
}
