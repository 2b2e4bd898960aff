// Stand-in for media3's TtmlNode (package-private in androidx.media3.extractor.text.ttml): the members the TTML
// role of SubtitleCueProvider calls on the root node.
package unnamed;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public abstract class SubtitleNode {
    public String regionId;

    /** getEventTimes: adds the start and end times of this node and its children. */
    public abstract void collectEventTimes(TreeSet out, boolean descendsPNode);

    /** traverseForImage: adds (region id, image id) pairs of the images active at timeUs. */
    public abstract void collectImages(long timeUs, String inheritedRegion, ArrayList out);

    /** traverseForText: appends the text active at timeUs to a Cue.Builder per region id. */
    public abstract void collectText(long timeUs, boolean descendsPNode, String inheritedRegion, TreeMap regionOutputs);

    /** traverseForStyle: applies the global styles to the text gathered per region. */
    public abstract void applyRegions(long timeUs, Map globalStyles, HashMap regionMap, String inheritedRegion, TreeMap regionOutputs);
}
