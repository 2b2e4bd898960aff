/*
 * Cleans display text: runs of white space become one space, and the ends are trimmed.
 */
package unnamed;

public final class TextFormat {
    private TextFormat() {
    }

    public static String clean(String text) {
        return text.replaceAll("\\s+", " ").trim();
    }
}
