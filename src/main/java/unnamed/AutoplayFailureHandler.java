/*
 * The source search failed: the reason (a Webshare login problem or the network) is shown and the
 * waiting player closes.
 */
package unnamed;

import cz.bradevex.plugin.Ui;
import cz.bradevex.tv.direct.WebshareApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AutoplayFailureHandler implements Function1 {
    public final MediaLoader loader;
    public final PlaybackController controller;

    public AutoplayFailureHandler(MediaLoader loader, PlaybackController controller) {
        this.loader = loader;
        this.controller = controller;
    }

    @Override
    public final Object invoke(Object error) {
        String code = error instanceof WebshareApi.Failure ? ((WebshareApi.Failure) error).getCode() : "network";
        String key = HudJsonBuilder.errorKeys.get(code.equals("invalid_token") ? "webshare_login" : "network");
        Ui ui = loader.host.ui();
        ui.toast(ui.text(key, null));
        controller.close();
        return Unit.INSTANCE;
    }
}
