/*
 * Counters of one Webshare link search: how many queries got an answer, and whether any answer
 * rejected the token (invalid_token or not_connected). The searching side updates them.
 */
package unnamed;

public final class SearchStats {
    public int answered;
    public boolean unauthorized;
}
