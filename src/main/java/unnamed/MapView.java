/*
 * Abstract map wrapper that creates its Map through createMap on first use and keeps it. equals,
 * hashCode and toString all go through that map.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class MapView {
  public transient Set keys;
  public transient Collection values;

  public MapView() {}

  /** Creates the map returned by {@link #asMap()} while none is cached yet. */
  public abstract Map createMap();

  public abstract Set createKeySet();

  public transient Map cachedMap;

  /**
   * The first call stores the created map in cachedMap and later calls reuse it.
   */
  public final Map asMap() {
    Map result = cachedMap;
    return (result == null) ? (cachedMap = createMap()) : result;
  }

  public final boolean equals(Object object) {
    if (object == this) {
      return true;
    }

    // Any two MapView instances, even of different subclasses, are equal when their maps are
    // equal.
    if (object instanceof MapView) {
      MapView that = (MapView) object;
      return this.asMap().equals(that.asMap());
    }
    return false;
  }

  public final int hashCode() {
    // Hashing the same map keeps hashCode consistent with equals.
    return asMap().hashCode();
  }

  public final String toString() {
    return asMap().toString();
  }

  /** The argument is not used. */
  public MapView(int kind) {}
}
