/*
 * Stand-in for an HLS content-steering pathway (not in media3 1.8.0), as SteeringManifestLoader reads
 * it: whether a pathway is set, its id, and the bandwidth meter that gives the throughput.
 */
package unnamed;

import androidx.media3.exoplayer.upstream.BandwidthMeter;

public final class PathwayState {
    public boolean hasPathway;
    public String pathway;
    public BandwidthMeter throughputMeter;
}
