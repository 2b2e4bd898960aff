// Stand-in for the unidentified library object (R8 residue) built with no arguments for TitleFormatter.patternHolder,
// which nothing reads. Regexes with a pattern are kotlin.text.Regex.
package unnamed;

public class CompiledRegex {
}
