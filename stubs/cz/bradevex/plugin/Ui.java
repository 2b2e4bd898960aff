// Stand-in for the plug-in host API (cz.bradevex.plugin), which the host supplies at run time: only the members the plug-in uses.
package cz.bradevex.plugin;

import android.view.View;

public interface Ui {
    /** Localized text for a key, with optional JSON parameters. */
    String text(String key, String paramsJson);
    String language();
    /** JSON of the theme, e.g. {"accent":"#..."}. */
    String theme();
    void toast(String text);
    /**
     * Dialogs answer ok(JSON) or, when dismissed, failed("cancelled", message): a confirm answers
     * {"id":"yes"} or {"id":"no"}, a text dialog {"value":text}, a list the chosen item {"id":..}.
     */
    void dialogConfirm(String json, Reply reply);
    void dialogText(String json, Reply reply);
    void dialogList(String json, Reply reply);
    void navigate(String route);
    void back();
    void focusScreen(int direction);
    Window full(View view, WindowEvents events);
    Window floating(View view, WindowEvents events);
}
