// Stand-in for androidx.customview's AbsSavedState.CREATOR (kind 0): the base state only ever reads back as
// EMPTY_STATE.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind byte is never read; every instance acts as AbsSavedState.CREATOR.
 */
public class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    public final byte kind;

    public SavedStateCreator(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel source, ClassLoader loader) {
        if (source.readParcelable(loader) != null) {
            throw new IllegalStateException("superState must be null");
        }
        return SavedState.EMPTY_STATE;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createFromParcel(source, null);
    }

    @Override
    public Object[] newArray(int count) {
        return new SavedState[count];
    }
}
