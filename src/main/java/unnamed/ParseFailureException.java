/*
 * Wraps an exception as its cause and keeps the related Dimension in format.
 */
package unnamed;

public final class ParseFailureException extends Exception {
    public final Dimension format;

    public ParseFailureException(Exception exc, Dimension dimension) {
        super(exc);
        this.format = dimension;
    }
}
