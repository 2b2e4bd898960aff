// Stand-in for an unidentified library value type (R8 residue): the type of ConstantHolder.defaultValue.
package unnamed;

public class EmptyMetadata {
    public final Object source;

    public EmptyMetadata(Object source) {
        this.source = source;
    }
}
