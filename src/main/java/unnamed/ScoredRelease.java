/*
 * One found file with the facts parsed from its name and its match score.
 */
package unnamed;

public final class ScoredRelease {
    public final ReleaseFile file;
    public final ParsedRelease info;
    public final int score;

    public ScoredRelease(ReleaseFile file, ParsedRelease info, int score) {
        this.file = file;
        this.info = info;
        this.score = score;
    }
}
