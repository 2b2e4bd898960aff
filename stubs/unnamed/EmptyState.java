// Stand-in for androidx.customview's AbsSavedState.EMPTY_STATE (an anonymous subclass).
package unnamed;

public class EmptyState extends SavedState {
}
