/*
 * Carries a string value and reports the same fixed type code for every instance, whatever that
 * value is.
 */
package unnamed;

public final class TypeCode implements HasTypeCode {
    public final String value;

    public TypeCode(String value) {
        this.value = value;
    }

    @Override
    public final int typeCode() {
        return 1852994675;
    }
}
