/*
 * Carries a width, a height and a visibility flag, and writes them to a Parcel in that order;
 * CREATOR is a ParcelableCreator.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableSize implements Parcelable {

  public static final Creator<ParcelableSize> CREATOR = new ParcelableCreator((byte) 2);
  public int width;
  public int height;
  public boolean visible;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(width);
    dest.writeInt(height);
    // The boolean goes out as an int, 1 or 0, after the two sizes, so a reader must take three
    // ints in this order.
    dest.writeInt(visible ? 1 : 0);
  }
}
