// Stand-in for Guava's RegularImmutableSet (obfuscated i30): p is its EMPTY set.
package unnamed;

public class i30 {
    public static final xo p = new xo(new Object[0]);
}
