/*
 * Returns a value chosen by kind: kind 0 builds a new PlayerCallbacks from the held Class on every
 * call, kinds 1 and 2 cast the held factory, and any other kind casts to LoadControlFactory.
 */
package unnamed;

public final class TypedSupplier implements Supplier {
  public final byte kind;
  public final Object value;

  public TypedSupplier(Object value, byte kind) {
    this.kind = kind;
    this.value = value;
  }

  @Override
  public Object get() {
    switch (kind) {
      case 0: return defaultInstance((Class) value);
      case 1: return (MediaSourceFactory) value;
      case 2: return (RendererFactory) value;
      default: return (LoadControlFactory) value;
    }
  }

  private PlayerCallbacks defaultInstance(Class cls) {
    try {
      return (PlayerCallbacks) cls.getConstructor().newInstance();
    } catch (Exception e) {
      // A reflection failure, such as a missing public no-argument constructor, surfaces here as
      // IllegalStateException.
      throw new IllegalStateException(e);
    }
  }
}
