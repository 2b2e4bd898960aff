/*
 * Stand-in for the ICY metadata part of media3's ProgressiveMediaPeriod.ExtractingLoadable (a
 * private class), as BlockPrefixedSource uses it: whether metadata was seen, the load's start time,
 * the period whose largest queued time stamps later metadata, and the metadata track output.
 */
package unnamed;

import androidx.media3.extractor.TrackOutput;

public final class MetadataLoadable {
    public boolean metadataSeen;
    public long startTimeUs;
    public ProgressiveMediaPeriod period;
    public TrackOutput metadataOutput;
}
