/*
 * Runs on the main thread once BitmapLoadTask has decoded an image (kind 1): the bitmap goes into
 * the loader's cache under its URL, and into the ImageView if the view still waits for that URL
 * (its tag), so a late image never replaces a newer one.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

public final class BitmapReadyTask implements Runnable {
    public final PlaybackHelper owner;
    public final String url;
    public final Bitmap bitmap;
    public final ImageView target;
    public final byte kind;

    public BitmapReadyTask(PlaybackHelper owner, String url, Bitmap bitmap, ImageView target, byte kind) {
        this.owner = owner;
        this.url = url;
        this.bitmap = bitmap;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ((LruCache<String, Bitmap>) owner.store).put(url, bitmap);
        if (url.equals(target.getTag())) {
            target.setImageBitmap(bitmap);
        }
    }
}
