/*
 * Downloads an image over HTTP on whatever thread runs it, decodes it scaled down toward a target
 * width, and posts the bitmap through the owner's state handler for display in the given
 * ImageView. The whole body is read into memory first because the bytes are decoded twice: once
 * for dimensions only, then once for pixels. Any failure in connecting, reading or decoding leaves
 * the bitmap null, and then nothing is posted.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BitmapLoadTask implements Runnable {
    public final PlaybackHelper owner;
    public final String url;
    public final int maxWidth;
    public final ImageView target;

    public BitmapLoadTask(PlaybackHelper owner, String url, int maxWidth, ImageView target) {
        this.owner = owner;
        this.url = url;
        this.maxWidth = maxWidth;
        this.target = target;
    }

    @Override
    public final void run() {
        String url = this.url;
        HttpURLConnection conn = null;
        Bitmap bitmap = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);

            // read all bytes
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
            }
            byte[] data = bos.toByteArray();

            // decode at reduced size to save memory
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);

            // double the sample size while the halved width still reaches maxWidth
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            // The sample size stays a power of two. For outWidth 2000 and maxWidth 400 it goes
            // from 1 to 2 (1000 >= 400), then to 4 (500 >= 400), and stops before 8 (250 < 400),
            // so the decoded width of 500 never drops below maxWidth.
            while (bounds.outWidth / (opts.inSampleSize << 1) >= maxWidth) {
                opts.inSampleSize <<= 1;
            }
            // RGB_565 stores two bytes per pixel and drops alpha.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (Exception e) {
            // ignore
        } finally {
            if (conn != null) conn.disconnect();
        }

        if (bitmap != null) {
            ((Handler) owner.state).post(new BitmapReadyTask(owner, url, bitmap, target, (byte) 1));
        }
    }
}
