// Stand-in for the renamed library utility class that BaseScreenItem extends (media3's Assertions is final
// with a private constructor); its static checks are called on the real classes (media3 Assertions, kotlin
// RangesKt), so it has no members.
package unnamed;

public class Assertions {
}
