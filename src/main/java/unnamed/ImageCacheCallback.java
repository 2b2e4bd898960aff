/*
 * The hero panel's image download, in two roles told apart by the constructor: built as
 * (url, panel) it is the work, which downloads the image and decodes it into a Drawable off the
 * main thread; built as (panel, url) it is the success callback, which keeps that Drawable in the
 * panel's drawableCache under the URL for activate() to hand on.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ImageCacheCallback implements Function0, Function1 {
    public final String url;
    public final WatchHeroPanel owner;

    public ImageCacheCallback(String url, WatchHeroPanel owner) {
        this.url = url;
        this.owner = owner;
    }

    public ImageCacheCallback(WatchHeroPanel owner, String url) {
        this.url = url;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            try (InputStream in = conn.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IllegalStateException("no image at " + url);
                }
                return new BitmapDrawable(owner.pluginHost.context().getResources(), bitmap);
            } finally {
                conn.disconnect();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final Object invoke(Object drawable) {
        owner.drawableCache.put(url, drawable);
        return Unit.INSTANCE;
    }
}
