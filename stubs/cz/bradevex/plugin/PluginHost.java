// Stand-in for the plug-in host API (cz.bradevex.plugin), which the host supplies at run time: only the members the plug-in uses.
package cz.bradevex.plugin;

import android.content.Context;
import java.io.File;

public interface PluginHost {
    Context context();
    Ui ui();
    Account account();
    Secrets secrets();
    Registry registry();
    Catalogue catalogue();
    Net net();
    Log log();
    Device device();
    /** The plug-in's own files folder. */
    File files();
}
