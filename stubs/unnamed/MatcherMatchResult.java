// Stand-in for kotlin-stdlib's private kotlin.text.MatcherMatchResult: a match result built on a
// java.util.regex.Matcher (matcher) over an input (input).
package unnamed;

import java.util.regex.Matcher;

import kotlin.text.MatchResult;

public abstract class MatcherMatchResult implements MatchResult {
    public Matcher matcher;
    public CharSequence input;
}
