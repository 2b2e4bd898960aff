/*
 * Stands in for several small callbacks: the type byte chooses which action invoke() or
 * invoke(Object) performs on the receiver held by the Kotlin function reference. sendEvent always
 * forwards to a PlaybackLauncher. invoke() returns Unit.INSTANCE, and invoke(Object) returns
 * either Unit.INSTANCE or track flags built from its JSON argument.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import cz.bradevex.plugin.Handle;
import cz.bradevex.plugin.Ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import org.json.JSONObject;

public final class ActionTask extends FunctionReferenceImpl implements Function0, Function1 {
    public final byte type;

    public ActionTask(int i, Object obj, Class cls, String str, String str2, byte b) {
        super(i, obj, cls, str, str2, 0);
        this.type = b;
    }

    @Override
    public final Object invoke() {
        try {
            byte b = this.type;
            Unit unit = Unit.INSTANCE;
            Object obj = this.receiver;
            switch (b) {
                case 1:
                    Handle handle = ((ContinueWatchingDecorator) obj).handle;
                    // Each update carries a new nanoTime value, so consecutive payloads always
                    // differ.
                    if (handle != null) {
                        handle.update(new JSONObject().put("at", System.nanoTime()).toString());
                    }
                    break;
                case 4:
                    ((WatchHeroPanel) obj).clearCache();
                    break;
                case 5:
                    ((PlaybackController) obj).close();
                    break;
                // Leaves floating mode. The container becomes visible (0 is View.VISIBLE) and
                // blocks descendant focus (262144 is ViewGroup.FOCUS_BLOCK_DESCENDANTS). The state
                // is then pushed and a full window is opened through the host UI.
                case 6:
                    PlaybackController playbackController = (PlaybackController) obj;
                    playbackController.floating = false;
                    VideoContainer videoContainer = playbackController.playerContainer;
                    videoContainer.setDescendantFocusability(262144);
                    videoContainer.setVisibility(0);
                    playbackController.pushState();
                    Ui ui = playbackController.pluginHost.ui();
                    View view = playbackController.rootLayout;
                    playbackController.window = ui.full(view, playbackController);
                    PlayerOverlay statsOverlay = videoContainer.contentView;
                    statsOverlay.setShown(true);
                    Handler handler = statsOverlay.handler;
                    TaskRunnable taskRunnable = statsOverlay.tickTask;
                    // Removing the task before posting it leaves one pending refresh instead of a
                    // stack of duplicates.
                    handler.removeCallbacks(taskRunnable);
                    handler.post(taskRunnable);
                    MiniCardHolder overlay = playbackController.getOverlay();
                    // The mini card is hidden (8 is View.GONE) and made unselectable, and the
                    // overlay container switches to FOCUS_AFTER_DESCENDANTS (131072).
                    overlay.shown = false;
                    MiniCardView miniCardView = overlay.card;
                    miniCardView.setSelectable(false);
                    miniCardView.setVisibility(8);
                    overlay.container.setDescendantFocusability(131072);
                    PlayerSource playerSession = playbackController.playerView;
                    if (playerSession != null) {
                        playerSession.setFloating(false);
                    }
                    // -16777216 is opaque black, 0xFF000000.
                    view.setBackgroundColor(-16777216);
                    break;
                case 7:
                    ((PlaybackController) obj).close();
                    break;
                // Every other type, including 2 and 3, lands here and casts the receiver to
                // MiniCardHolder. The cover fades out over 320 ms only if it is visible, and
                // HideTask runs when the fade ends.
                default:
                    MiniCardView miniCardView2 = ((MiniCardHolder) obj).card;
                    View view2 = miniCardView2.coverView;
                    if (view2.getVisibility() == 0) {
                        view2.animate().alpha(0.0f).setDuration(320).withEndAction(new HideTask(miniCardView2, (byte) 0)).start();
                    }
                    break;
            }
            return unit;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final Object invoke(Object obj) {
        byte b = this.type;
        Object obj2 = this.receiver;
        switch (b) {
            case 3:
                Callback22 callback = (Callback22) obj;
                callback.getClass();
                MediaLoader session = (MediaLoader) obj2;
                session.getClass();
                // The callback is not invoked here; a kind-13 ActionDispatcher carrying it runs
                // once session.auth has checked the connection.
                session.auth.checkConnection(new ActionDispatcher(session, callback, (byte) 13));
                return Unit.INSTANCE;
            default:
                JSONObject jSONObject = (JSONObject) obj;
                jSONObject.getClass();
                ((AudioTrackHelper) obj2).getClass();
                return AudioTrackHelper.buildTrackFlags(jSONObject);
        }
    }

    public final void sendEvent(Object obj, Object obj2, String str) {
        ((PlaybackLauncher) this.receiver).startPlayback((String) obj, (JSONObject) obj2, str);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
