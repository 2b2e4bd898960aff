/*
 * Stand-in for an unidentified media3 type: only the type of UriMediaSource's first constructor
 * argument, which is only null-checked.
 */
package unnamed;

public final class PlayerContext {
}
