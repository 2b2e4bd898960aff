/*
 * Stand-in for an unidentified media3 type that GaplessInfo's constructor accepts and drops.
 */
package unnamed;

public final class SeekMetadata {}
