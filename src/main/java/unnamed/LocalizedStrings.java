/*
 * Localized texts of the host Ui, built as new LocalizedStrings(ui, (byte) 8). text passes a key and
 * optional JSON parameters to the host, count puts a number into a key's text, entryTitle names a
 * program entry and programPlot sums up the next entries of a program.
 */
package unnamed;

import cz.bradevex.plugin.Ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class LocalizedStrings {
    public final byte kind;
    public final Object ui;

    public LocalizedStrings(Object ui, byte kind) {
        this.kind = kind;
        this.ui = ui;
    }

    public final String text(String key, String paramsJson) {
        return ((Ui) ui).text(key, paramsJson);
    }

    /** The key's text with n set to count. */
    public final String count(int count, String key) {
        try {
            return text(key, new JSONObject().put("n", count).toString());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** "Series S01E02" for an episode, the title otherwise. */
    public static String entryTitle(JSONObject entry) {
        if (entry.optString("kind").equals("episode")) {
            String show = entry.optString("seriesName");
            if (show.length() == 0) {
                show = entry.optString("title");
            }
            return String.format(Locale.ROOT, "%s S%02dE%02d", show, entry.optInt("season"), entry.optInt("episode")).trim();
        }
        return entry.optString("title");
    }

    /** The titles of the next three entries; detailed adds the plot of the first one. */
    public final String programPlot(List entries, boolean detailed) {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.size() && i < 3; i++) {
            titles.add(entryTitle((JSONObject) entries.get(i)));
        }
        String plot = String.join(" \u00b7 ", titles);
        if (detailed && !entries.isEmpty()) {
            String first = TextFormat.clean(((JSONObject) entries.get(0)).optString("plot"));
            if (first.length() > 0) {
                plot = plot + "\n" + first;
            }
        }
        return plot;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
