/*
 * Lifecycle events in a fixed order, plus ON_ANY. entries wraps values() once, when the class
 * loads.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LifecycleEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY,
    ON_ANY;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    public static final LifecycleEventCompanion Companion = new LifecycleEventCompanion();
}
