/*
 * Abstract base implementing Marker that adds no members of its own.
 */
package unnamed;

public abstract class BaseMarker implements Marker {
}
