// Stand-in for an unidentified library object (R8 residue) built with no arguments for ConstantHolder. Not
// media3's TransferListener interface: the files that mean that one import androidx.media3.datasource.TransferListener.
package unnamed;

public class TransferListener {
}
