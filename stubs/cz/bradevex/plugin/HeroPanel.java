// Stand-in for the plug-in host API (cz.bradevex.plugin), which the host supplies at run time: only the members the plug-in uses.
package cz.bradevex.plugin;

import android.graphics.Rect;

public interface HeroPanel {
    String model(String itemJson);
    void activate(String itemJson, Rect bounds);
}
