// Stand-in for an unidentified library interface with a numeric type code (TypeCode implements it).
package unnamed;

public interface HasTypeCode {
    int typeCode();
}
