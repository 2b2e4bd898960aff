package unnamed;

import java.util.List;

public interface TimeIndex {
    int findIndex(long timeUs);

    long getTimeUs(int index);

    List getEntriesAt(long timeUs);

    int getCount();
}
