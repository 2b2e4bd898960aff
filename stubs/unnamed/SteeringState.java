/*
 * Stand-in for media3's HLS content-steering state (not in media3 1.8.0), as SteeringManifestLoader
 * reads it: the current variant, a PathwayState.
 */
package unnamed;

public final class SteeringState {
    public Object currentVariant;
}
