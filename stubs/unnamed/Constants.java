// Stand-in for an unidentified library factory (R8 residue): wrap builds ConstantHolder's default value.
package unnamed;

public class Constants {
    public static EmptyMetadata wrap(DefaultValueSource source) {
        return new EmptyMetadata(source);
    }
}
