/*
 * Wraps a KeyValue; equality uses the wrapped key's equals, while the hash comes from its name
 * field.
 */
package unnamed;

public final class ResourceKey {
  public final KeyValue key;

  public ResourceKey(KeyValue key) {
    this.key = key;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ResourceKey)) return false;
    ResourceKey other = (ResourceKey) o;
    return key.equals(other.key);
  }

  @Override
  public final int hashCode() {
    return key.name.hashCode();
  }
}
