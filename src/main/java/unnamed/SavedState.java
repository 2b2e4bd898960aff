/*
 * Parcelable base for saved view state that wraps a parent's state, with EMPTY_STATE standing for
 * no parent state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

public abstract class SavedState implements Parcelable {
    public static final EmptyState EMPTY_STATE;
    public static final Parcelable.Creator<SavedState> CREATOR;
    public final Parcelable superState;

    static {
        EMPTY_STATE = new EmptyState();
        CREATOR = new SavedStateCreator((byte)0);
    }
    
    /**
     * superState stays null here, and writeToParcel writes it as a null parcelable.
     */
    public SavedState() {
        superState = null;
    }

    /**
     * Rejects null with IllegalArgumentException, and stores EMPTY_STATE as null.
     */
    public SavedState(Parcelable superState) {
        if (superState == null) {
            Preconditions.checkArgument(false, "superState must not be null");
            throw null;
        }
        this.superState = superState == EMPTY_STATE ? null : superState;
    }

    public SavedState(Parcel source, ClassLoader loader) {
        Parcelable superState = source.readParcelable(loader);
        // A missing parent state is read back as EMPTY_STATE, so this constructor never leaves
        // superState null.
        this.superState = superState != null ? superState : EMPTY_STATE;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
    }
}
