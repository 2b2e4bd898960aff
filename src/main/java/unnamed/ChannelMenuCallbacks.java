/*
 * Two jobs for a ChannelMenu. As a Function0 it loads the channel-name config (the asset
 * channel_names.json, with GENRE_NAMES, GENRE_SHORT_NAMES, FALLBACK_NAMES and their CINEMA_
 * versions) for the menu's LazyValue. As a Function1 it is the error callback of a channel request:
 * it shows the generic error toast.
 */
package unnamed;

import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.webshare.Entry;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class ChannelMenuCallbacks implements Function0, Function1 {
    public final ChannelMenu menu;

    public ChannelMenuCallbacks(ChannelMenu menu) {
        this.menu = menu;
    }

    @Override
    public final Object invoke() {
        try {
            return new JSONObject(Entry.readAsset((PluginHost) menu.host, "channel_names.json"));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final Object invoke(Object error) {
        ((PluginHost) menu.host).ui().toast(((LocalizedStrings) menu.strings).text("auth.error.generic", null));
        return Unit.INSTANCE;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
