/*
 * Texts of the program cards: dates in the host's language and kicker parts joined with " · ".
 */
package unnamed;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CardText {
    private CardText() {
    }

    /** The date part (yyyy-MM-dd) of iso, long or short; "" when there is none. */
    public static String formatDate(String iso, boolean longForm, String language) {
        if (iso == null || iso.length() < 10) {
            return "";
        }
        try {
            LocalDate date = LocalDate.parse(iso.substring(0, 10));
            return date.format(DateTimeFormatter.ofLocalizedDate(longForm ? FormatStyle.LONG : FormatStyle.SHORT)
                    .withLocale(language == null || language.isEmpty() ? Locale.ROOT : Locale.forLanguageTag(language)));
        } catch (RuntimeException notADate) {
            return "";
        }
    }

    /** The non-empty parts, joined with " · ". */
    public static String joinParts(List parts) {
        ArrayList<String> kept = new ArrayList<>();
        for (Object part : parts) {
            if (part != null && part.toString().length() > 0) {
                kept.add(part.toString());
            }
        }
        return String.join(" \u00b7 ", kept);
    }
}
