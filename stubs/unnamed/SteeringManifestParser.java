/*
 * Stand-in for the parser of an HLS content-steering manifest (not in media3 1.8.0): the manifest is
 * a JSON object, returned as read.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.common.ParserException;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.upstream.ParsingLoadable;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class SteeringManifestParser implements ParsingLoadable.Parser<Object> {
    @Override
    public Object parse(Uri uri, InputStream inputStream) throws IOException {
        try {
            return new JSONObject(Util.fromUtf8Bytes(Util.toByteArray(inputStream)));
        } catch (JSONException e) {
            throw ParserException.createForMalformedManifest(null, e);
        }
    }
}
