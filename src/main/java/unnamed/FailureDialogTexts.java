/*
 * The texts of the playback failure dialog, looked up through the host UI, and its item builder.
 */
package unnamed;

import cz.bradevex.plugin.PluginHost;

import org.json.JSONObject;

public final class FailureDialogTexts {
    public final PluginHost host;
    public final ContentInfo state;

    public FailureDialogTexts(PluginHost host, ContentInfo state) {
        this.host = host;
        this.state = state;
    }

    public final String text(String key) {
        return host.ui().text(key, null);
    }

    public static JSONObject item(String id, String label) {
        try {
            return new JSONObject().put("id", id).put("label", label);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
