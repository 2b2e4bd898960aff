/*
 * Holds one shared EmptyMetadata default, created once from a new DefaultValueSource.
 */
package unnamed;

public interface ConstantHolder {
    EmptyMetadata defaultValue = Constants.wrap(new DefaultValueSource());
}
