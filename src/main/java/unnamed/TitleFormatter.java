/*
 * Builds display strings for a MediaTitle: formatTitle picks a layout from the title's type, and
 * originalTitle returns the original name only when it differs from the main name, else an empty
 * string.
 */
package unnamed;

import java.util.Locale;

import kotlin.text.StringsKt;

public abstract class TitleFormatter {
    public static final CompiledRegex patternHolder;

    static {
        patternHolder = new CompiledRegex();
    }

    public static String formatTitle(MediaTitle title) {
        String baseName = title.name;
        String type = title.type;

        // Type "any" shows the label, or the name when the label is empty; "episode" builds name +
        // " S" + pad of the season + "E" + pad of the episode; any other type appends a space and
        // detail.
        if (type.equals("any")) {
            String result = title.label;
            if (result.length() == 0) result = baseName;
            return StringsKt.trim(result).toString();
        } else if (type.equals("episode")) {
            int season = title.season;
            String seasonStr = StringsKt.padStart(String.valueOf(season), 2, '0');
            int episode = title.episode;
            String episodeStr = StringsKt.padStart(String.valueOf(episode), 2, '0');
            return new StringBuilder(baseName).append(" S").append(seasonStr).append("E").append(episodeStr).toString();
        } else {
            String detail = title.detail;
            return StringsKt.trim(new StringBuilder(baseName).append(" ").append(detail).toString()).toString();
        }
    }

    public static String originalTitle(MediaTitle title) {
        String original = title.originalName;

        // A blank original, or one equal to the trimmed name when both are lower-cased under
        // Locale.ROOT so the device language cannot sway the comparison, gives ""; a kept original
        // is returned untrimmed.
        if (StringsKt.isBlank(original)) {
            original = null;
        } else {
            String trimmed = StringsKt.trim(original).toString();
            if (trimmed.toLowerCase(Locale.ROOT).equals(
                    StringsKt.trim(title.name).toString().toLowerCase(Locale.ROOT)
            )) {
                original = null;
            }
        }

        return original != null ? original : "";
    }
}
