// Stand-in for androidx.recyclerview's RecyclerViewAccessibilityDelegate, whose mRecyclerView is
// package-private: the RecyclerView whose items RecyclerAccessibilityDelegate serves.
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerHost {
    public final RecyclerView recyclerView;

    public RecyclerHost(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
