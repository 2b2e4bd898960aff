/*
 * Several small callbacks in one class: the type byte chooses which action invoke() or
 * invoke(Object) performs on the receiver held by the Kotlin function reference. sendEvent always
 * forwards to a PlaybackLauncher. invoke() returns Unit.INSTANCE, and invoke(Object) returns
 * either Unit.INSTANCE or track flags built from its JSON argument.
 */
package unnamed;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import cz.bradevex.plugin.Handle;
import cz.bradevex.plugin.Ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import org.json.JSONObject;

public final class ActionTask extends FunctionReferenceImpl implements Function0, Function1 {
    public final byte type;

    public ActionTask(int arity, Object receiver, Class owner, String name, String signature, byte type) {
        super(arity, receiver, owner, name, signature, 0);
        this.type = type;
    }

    @Override
    public final Object invoke() {
        try {
            switch (type) {
                case 1:
                    Handle handle = ((ContinueWatchingDecorator) receiver).handle;
                    // Each update carries a new nanoTime value, so consecutive payloads always
                    // differ.
                    if (handle != null) {
                        handle.update(new JSONObject().put("at", System.nanoTime()).toString());
                    }
                    break;
                case 4:
                    ((WatchHeroPanel) receiver).clearCache();
                    break;
                case 5:
                    ((PlaybackController) receiver).close();
                    break;
                // Leaves floating mode. The container becomes visible and takes focus only when no
                // descendant wants it. The state is then pushed and a full window is opened
                // through the host UI.
                case 6:
                    PlaybackController controller = (PlaybackController) receiver;
                    controller.floating = false;
                    VideoContainer videoContainer = controller.playerContainer;
                    videoContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    videoContainer.setVisibility(View.VISIBLE);
                    controller.pushState();
                    Ui ui = controller.pluginHost.ui();
                    View view = controller.rootLayout;
                    controller.window = ui.full(view, controller);
                    PlayerOverlay playerOverlay = videoContainer.contentView;
                    playerOverlay.setShown(true);
                    Handler handler = playerOverlay.handler;
                    TaskRunnable taskRunnable = playerOverlay.tickTask;
                    // Removing the task before posting it leaves one pending refresh instead of a
                    // stack of duplicates.
                    handler.removeCallbacks(taskRunnable);
                    handler.post(taskRunnable);
                    MiniCardHolder overlay = controller.getOverlay();
                    // The mini card is hidden and made unselectable, and the overlay container
                    // switches to FOCUS_BEFORE_DESCENDANTS.
                    overlay.shown = false;
                    MiniCardView miniCardView = overlay.card;
                    miniCardView.setSelectable(false);
                    miniCardView.setVisibility(View.GONE);
                    overlay.container.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                    PlayerVideoView playerView = controller.playerView;
                    if (playerView != null) {
                        playerView.setFloating(false);
                    }
                    view.setBackgroundColor(Color.BLACK);
                    break;
                case 7:
                    ((PlaybackController) receiver).close();
                    break;
                // Every other type, including 2 and 3, lands here and casts the receiver to
                // MiniCardHolder. The cover fades out over 320 ms only if it is visible, and
                // HideTask runs when the fade ends.
                default:
                    MiniCardView card = ((MiniCardHolder) receiver).card;
                    View cover = card.coverView;
                    if (cover.getVisibility() == View.VISIBLE) {
                        cover.animate().alpha(0.0f).setDuration(320).withEndAction(new HideTask(card, (byte) 0)).start();
                    }
                    break;
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object invoke(Object value) {
        switch (type) {
            case 3:
                ChannelStart start = (ChannelStart) value;
                start.getClass();
                MediaLoader session = (MediaLoader) receiver;
                session.getClass();
                // The start is not played here; a kind-13 ActionDispatcher carrying it runs once
                // session.auth has checked the connection.
                session.auth.checkConnection(new ActionDispatcher(session, start, (byte) 13));
                return Unit.INSTANCE;
            default:
                JSONObject track = (JSONObject) value;
                track.getClass();
                ((AudioTrackHelper) receiver).getClass();
                return AudioTrackHelper.buildTrackFlags(track);
        }
    }

    public final void sendEvent(Object channelKey, Object entry, String mode) {
        ((PlaybackLauncher) this.receiver).startPlayback((String) channelKey, (JSONObject) entry, mode);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
