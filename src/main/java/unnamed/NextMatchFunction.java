/*
 * Function object standing for MatchResult.next. Given a state, it searches for the match after the
 * current one and returns null once the search would start past the end of the input.
 */
package unnamed;

import java.util.regex.Matcher;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

public final class NextMatchFunction extends FunctionReferenceImpl implements Function1 {
  public static final NextMatchFunction NEXT;

  static {
    NEXT =
        new NextMatchFunction(1, MatchResult.class, "next", "next()Lkotlin/text/MatchResult;");
  }

  public NextMatchFunction(int arity, Class owner, String name, String signature) {
    super(arity, owner, name, signature, 0);
  }

  @Override
  public final Object invoke(Object p0) {
    MatchResult state = (MatchResult) p0;

    // The state is read as a MatcherMatchResult, whose matcher holds the current match in input.
    MatcherMatchResult result = (MatcherMatchResult) state;

    CharSequence input = result.input;
    Matcher matcher = result.matcher;

    // An empty match advances by one character so the search does not repeat it.
    int previousEnd = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
    // For example, an empty match at 5–5 on a 5-character input gives a start of 6, which is past
    // the end, so null is returned.
    if (previousEnd <= input.length()) {
      // A fresh matcher on the same pattern is used, so the state's matcher keeps its position;
      // the search starts at previousEnd.
      Matcher nextMatch = matcher.pattern().matcher(input);
      return new Regex(nextMatch.pattern()).find(input, previousEnd);
    } else {
      return null;
    }
  }
}
