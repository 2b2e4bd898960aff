// Stand-in for an unidentified library value class used as the scope part of CacheKey (equals/hashCode only).
package unnamed;

public class Scope {
}
