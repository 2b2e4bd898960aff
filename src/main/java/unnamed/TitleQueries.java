/*
 * The title texts a Webshare link search starts from: the main query is the title itself, and the
 * alternative title is the original title when it differs from it (else empty, which the search
 * skips).
 */
package unnamed;

import kotlin.text.StringsKt;

public final class TitleQueries {
    private TitleQueries() {
    }

    public static String mainQuery(SearchRequest request) {
        return StringsKt.trim(request.title).toString();
    }

    public static String alternativeTitle(SearchRequest request) {
        String original = request.originalTitle;
        if (original == null || StringsKt.trim(original).toString().equalsIgnoreCase(mainQuery(request))) {
            return "";
        }
        return StringsKt.trim(original).toString();
    }
}
