// Stand-in for androidx.lifecycle's Lifecycle.Event.Companion (lifecycle 2.6+, not served here); nothing
// calls its members.
package unnamed;

public class LifecycleEventCompanion {
}
