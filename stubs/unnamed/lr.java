// Stand-in for kotlin-stdlib's private kotlin.text.MatcherMatchResult (obfuscated lr): a match result built on a
// java.util.regex.Matcher (a) over an input (b).
package unnamed;

import java.util.regex.Matcher;

import kotlin.text.MatchResult;

public abstract class lr implements MatchResult {
    public Matcher a;
    public CharSequence b;
}
