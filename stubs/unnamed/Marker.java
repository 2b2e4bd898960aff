// Stand-in for an unidentified empty library interface (R8 residue) that BaseMarker implements.
package unnamed;

public interface Marker {
}
