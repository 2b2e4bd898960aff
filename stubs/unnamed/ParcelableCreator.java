// Stand-in for the merged Parcelable.Creator lambdas of the bundled libraries; kind 2 reads a ParcelableSize
// (RecyclerView's LinearLayoutManager.SavedState: three ints, the last one a flag).
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableCreator implements Parcelable.Creator {
    public final byte kind;

    public ParcelableCreator(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        ParcelableSize size = new ParcelableSize();
        size.width = source.readInt();
        size.height = source.readInt();
        size.visible = source.readInt() == 1;
        return size;
    }

    @Override
    public Object[] newArray(int count) {
        return new ParcelableSize[count];
    }
}
