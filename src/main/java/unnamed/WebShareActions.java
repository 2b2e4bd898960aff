/*
 * Holds two UI callbacks over a MediaScreenSource. As an ItemHandler it opens the channel screen
 * for a channel string. As a Callback, action 0 re-renders every open ChannelScreen and any other
 * action value navigates back.
 */
package unnamed;

import java.util.Iterator;

public final class WebShareActions implements Callback, ItemHandler {
    public final byte action;

    public final MediaScreenSource source;

    public WebShareActions(MediaScreenSource source, byte action) {
        this.action = action;
        this.source = source;
    }

    @Override
    public final Object handle(Object obj) {
        // obj must be a String, or the cast throws ClassCastException; it is appended unchanged to
        // the plugin/webshare/channel/ route.
        String channel = (String) obj;
        source.host.ui().navigate("plugin/webshare/channel/".concat(channel));
        return Unit.INSTANCE;
    }

    @Override
    public final Object call() {
        Unit unit = Unit.INSTANCE;
        switch (action) {
            case 0: {
                // Iterates over a copy of the open screens.
                Iterator it = ListUtils.toList(source.openScreens).iterator();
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
