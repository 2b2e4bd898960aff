/*
 * Holds two UI callbacks over a MediaScreenSource. As a Function1 it opens the channel screen
 * for a channel string. As a Function0, action 0 re-renders every open ChannelScreen and any other
 * action value navigates back.
 */
package unnamed;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class WebShareActions implements Function0, Function1 {
    public final byte action;

    public final MediaScreenSource source;

    public WebShareActions(MediaScreenSource source, byte action) {
        this.action = action;
        this.source = source;
    }

    @Override
    public final Object invoke(Object value) {
        // value must be a String, or the cast throws ClassCastException; it is appended unchanged
        // to the plugin/webshare/channel/ route.
        String channel = (String) value;
        source.host.ui().navigate("plugin/webshare/channel/".concat(channel));
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (action) {
            case 0: {
                // Iterates over a copy of the open screens.
                Iterator it = CollectionsKt.toList(source.openScreens).iterator();
                while (it.hasNext()) {
                    ((ChannelScreen) it.next()).render();
                }
                return unit;
            }
            default:
                source.host.ui().back();
                return unit;
        }
    }
}
