/*
 * Stand-in for an unidentified media3 HLS type: only the type of SteeringManifestLoader's
 * playlistLoader field, which nothing sets or reads.
 */
package unnamed;

public final class PlaylistLoader {
}
