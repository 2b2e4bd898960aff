/*
 * The HUD's stats text (the "facts" lines, top start, hidden until there is something to show),
 * and the small helpers that build its lines.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public final class StatsHolder {
    public final Object content;

    public StatsHolder(PlayerStyles styles) {
        TextView text = styles.createTextView(13.0F, PlayerStyles.bodyTypeface, 0xFFFFFFFF);
        text.setShadowLayer(styles.dp(3.0F), 0.0F, 0.0F, 0xCC000000);
        text.setLineSpacing(styles.dp(3.0F), 1.0F);
        text.setVisibility(View.GONE);
        this.content = text;
    }

    /** Joins the parts that are not empty with the separator. */
    public static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part);
        }
        return builder.toString();
    }

    public static String formatDecimal(double value, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

    /** Adds "label value" under the label that facts holds for the key, when the value is not empty. */
    public static void addLine(ArrayList lines, JSONObject labels, String key, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        lines.add(labels.optString(key) + " " + value);
    }

    /** 1536 gives "1.5 KB", 1288490188 gives "1.2 GB"; 0 or less gives "". */
    public static String formatBytes(long bytes) {
        if (bytes <= 0L) {
            return "";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = 0;
        while (value >= 1024.0 && unit < units.length - 1) {
            value /= 1024.0;
            unit++;
        }
        return unit == 0 ? bytes + " B" : formatDecimal(value, 1) + " " + units[unit];
    }
}
