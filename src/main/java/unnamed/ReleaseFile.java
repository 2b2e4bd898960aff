/*
 * Exposes an item's identifier, name, size and vote counts, all as strings.
 */
package unnamed;

public interface ReleaseFile {
    String getIdent();

    String getName();

    String getSize();

    String getPositiveVotes();

    String getNegativeVotes();
}
