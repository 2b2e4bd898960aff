// Stand-in for Guava's SingletonImmutableSet (obfuscated r60): a set of one element.
package unnamed;

public class r60 extends xo {
    public r60(Object element) {
        super(new Object[]{element});
    }
}
