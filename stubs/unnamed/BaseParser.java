// Stand-in for kotlin-stdlib's package-private StringsKt__StringNumberConversionsJVMKt, the base NumberParser
// extends; its functions are called on kotlin.text.StringsKt (toDoubleOrNull, ...), so it has no members.
package unnamed;

public abstract class BaseParser {
}
