/*
 * Holds one shared EmptyMetadata default, created once from a new TransferListener.
 */
package unnamed;

public interface ConstantHolder {
    EmptyMetadata defaultValue = Constants.wrap(new TransferListener());
}
