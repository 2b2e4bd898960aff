// Stand-in for an unidentified library base class (R8 residue) that AppEntry extends: only its constructor.
package unnamed;

import androidx.media3.extractor.PositionHolder;

public class AppBase {
    public AppBase(PositionHolder positionHolder) {
    }
}
