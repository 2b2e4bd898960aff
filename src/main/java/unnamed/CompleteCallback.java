/*
 * A launcher's callbacks: kind 0 gets the failure of a queued channel start (shown as a toast),
 * kind 1 starts the channel it is given (a remote "play_mytv").
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CompleteCallback implements Function1 {
    public final PlaybackLauncher launcher;
    public final byte kind;

    public CompleteCallback(PlaybackLauncher launcher, byte kind) {
        this.launcher = launcher;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 1:
                launcher.startPlayback((String) value, null, null);
                return Unit.INSTANCE;
            default:
                launcher.host.ui().toast(launcher.host.ui().text("channels.playError", null));
                return Unit.INSTANCE;
        }
    }
}
