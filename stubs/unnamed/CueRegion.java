// Stand-in for media3's TtmlRegion (package-private in androidx.media3.extractor.text.ttml): a region's layout.
package unnamed;

public class CueRegion {
    public float position;
    public float line;
    public int lineType;
    public int lineAnchor;
    public float width;
    public float height;
    public int textSizeType;
    public float textSize;
    public int verticalType;
}
