/*
 * Stand-in for an unidentified media3 type that one of PgsDecoder's merged constructors only
 * stores.
 */
package unnamed;

public final class BufferSource {}
