/*
 * A text lookup, (key, values) -> localized text, chosen by kind: 5 asks a LocalizedStrings with
 * the values as JSON parameters; 13 asks another lookup (the one handed to formatProgress).
 */
package unnamed;

import java.util.Map;

import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public final class MessageFormatter implements Function2 {
    public final byte kind;
    public final Object owner;

    public MessageFormatter(Object owner, byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object key, Object values) {
        switch (kind) {
            case 5:
                return ((LocalizedStrings) owner).text((String) key, values == null ? null : new JSONObject((Map) values).toString());
            case 6:
                return ((ContinueWatchingDecorator) owner).host.ui().text((String) key, values == null ? null : new JSONObject((Map) values).toString());
            case 23:
                return ((WatchHeroPanel) owner).pluginHost.ui().text((String) key, values == null ? null : new JSONObject((Map) values).toString());
            case 24:
                return ((Function2) ((kotlin.Triple) owner).getFirst()).invoke(key, values);
            case 27:
                return ((MiniCardHolder) owner).app.ui().text((String) key, values == null ? null : new JSONObject((Map) values).toString());
            default:
                return ((Function2) owner).invoke(key, values);
        }
    }
}
