/*
 * Runnables on the main thread: a reply body handed to its callback, or (kind 16) the display mode
 * matched to the video track of the tracks the player reported (its frame rate and size).
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class ReplyTask implements Runnable {
    public final Object owner;
    public final Object value;
    public final Object result;
    public final byte kind;

    public ReplyTask(Function1 callback, ReplyDispatcher dispatcher, String result) {
        this.owner = callback;
        this.value = dispatcher;
        this.result = result;
        this.kind = -1;
    }

    public ReplyTask(Object owner, Object value, byte kind) {
        this.owner = owner;
        this.value = value;
        this.result = null;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 16: {
                PlaybackController controller = (PlaybackController) owner;
                JSONObject video = ((JSONObject) value).optJSONObject("video");
                if (video != null && controller.active) {
                    controller.pluginHost.device().displayMode((float) video.optDouble("fps", 0.0), video.optInt("width"), video.optInt("height"));
                }
                return;
            }
            case 14: {
                // SharedStateNotifier's start: follows connectivity changes and keeps the network
                // type as its state (0 unknown, 1 offline, 2 Wi-Fi, 7 Ethernet).
                SharedStateNotifier notifier = (SharedStateNotifier) owner;
                android.content.Context context = (android.content.Context) value;
                context.registerReceiver(new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(android.content.Context receiverContext, android.content.Intent intent) {
                        android.net.NetworkInfo info = ((android.net.ConnectivityManager) receiverContext.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                        int type = info == null || !info.isConnected() ? 1
                                : info.getType() == android.net.ConnectivityManager.TYPE_WIFI ? 2
                                : info.getType() == android.net.ConnectivityManager.TYPE_ETHERNET ? 7 : 0;
                        notifier.setState(type);
                    }
                }, new android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
                return;
            }
            default:
                ((Function1) owner).invoke(result);
        }
    }
}
