// Stand-in for an unidentified library object (R8 residue) built with no arguments as the source of
// ConstantHolder's default value.
package unnamed;

public class DefaultValueSource {
}
