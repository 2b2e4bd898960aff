/*
 * Renders a ChannelScreen again once a load or an action has finished (kinds 0, 1, 2, 4).
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ScreenRefresh implements Function0 {
    public final byte kind;
    public final ChannelScreen screen;

    public ScreenRefresh(ChannelScreen screen, byte kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final Object invoke() {
        screen.render();
        return Unit.INSTANCE;
    }
}
