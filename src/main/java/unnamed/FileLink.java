/*
 * The link of one Webshare file for the direct player: a download address for the file's ident,
 * fetched again when renew is asked for. It is also what the failure dialog retries.
 */
package unnamed;

import cz.bradevex.tv.direct.WebReader;
import cz.bradevex.tv.direct.WebshareApi;

import java.io.IOException;

public final class FileLink implements WebReader.Link {
    public final PlaybackController controller;
    public final WebshareApi.File file;

    public FileLink(PlaybackController controller, WebshareApi.File file) {
        this.controller = controller;
        this.file = file;
    }

    @Override
    public final String get(boolean renew) throws IOException {
        return controller.webshare.link(file.getIdent(), renew);
    }
}
