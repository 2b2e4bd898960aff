/*
 * Draws subtitles that are rendered off the UI thread. While running, a 33 ms tick posts at most
 * one render at a time to a worker thread, guarded by busy. The worker draws into back through
 * Subtitles.render and swaps it to front when the result is 1; the UI thread then records the
 * dirty bounds and invalidates. Bitmaps are capped at 1920 pixels wide, and setPicture sends the
 * picture rectangle to Subtitles in that same scaled space. After stop, start does nothing.
 */
package cz.bradevex.tv.direct;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

/** The subtitle layer over the playback view. */
final class SubtitleView extends View {

  interface Clock {

    long now();
  }

  private static final long TICK_MS = 33;

  private final Subtitles subtitles;
  private final Clock clock;
  private final HandlerThread thread = new HandlerThread("bradevex-subs");
  private final Handler worker;
  private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
  /**
   * Receives the drawn region as left, top, right, bottom. It is also the lock that render and
   * releaseBitmaps hold around back and front.
   */
  private final int[] bounds = new int[4];
  private final Rect area = new Rect(), picture = new Rect();
  private Bitmap back, front;
  private boolean busy, running, stopped, visible;
  private final Runnable tick =
      new Runnable() {
        @Override
        public void run() {
          // pause clears running, so the tick stops rescheduling itself here.
          if (!running) return;
          long now = clock.now();
          if (!busy && now >= 0 && getWidth() > 0 && getHeight() > 0
              && (visible || subtitles.open())) {
            busy = true;
            worker.post(() -> render(now));
          }
          postDelayed(this, TICK_MS);
        }
      };

  public SubtitleView(Context context, Subtitles subtitles, Clock clock) {
    super(context);
    this.subtitles = subtitles;
    this.clock = clock;
    thread.start();
    worker = new Handler(thread.getLooper());
  }

  /** Drops both render bitmaps. */
  private void releaseBitmaps() {
    synchronized (bounds) {
      back = front = null;
    }
  }

  private float bitmapScale() {
    // For example, a 3840-wide view gives 0.5 and 1920-wide bitmaps; views up to 1920 wide render
    // at full size.
    return getWidth() > 1920 ? 1920f / getWidth() : 1;
  }

  /** Renders into the back bitmap on the worker thread and swaps it to the front when changed. */
  private void render(long now) {
    int result;
    synchronized (bounds) {
      float scale = bitmapScale();
      int w = Math.round(getWidth() * scale), h = Math.round(getHeight() * scale);
      // Both bitmaps are recreated together whenever the scaled view size changes, which drops
      // their earlier content.
      if (back == null || back.getWidth() != w || back.getHeight() != h) {
        back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        front = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      }
      Bitmap target = back;
      result = subtitles.render(now, target, bounds);
      // Only result 1 swaps the bitmaps. Other nonzero results keep front but still recompute
      // visibility below.
      if (result == 1) {
        back = front;
        front = target;
      }
    }
    post(
        () -> {
          busy = false;
          // Result 0 leaves the screen unchanged. After pause, a render that finishes late is
          // ignored.
          if (result == 0 || !running) return;
          // A zero or negative horizontal span means nothing is drawn.
          visible = result == 1 && bounds[2] > bounds[0];
          if (visible) area.set(bounds[0], bounds[1], bounds[2], bounds[3]);
          invalidate();
        });
  }

  @Override
  public void onDraw(Canvas canvas) {
    Bitmap shown = front;
    if (!visible || shown == null) return;
    // One factor taken from the width serves both axes. For example, a 3840-wide view over a
    // 1920-wide bitmap doubles area.
    float scale = getWidth() / (float) shown.getWidth();
    Rect target =
        new Rect(
            Math.round(area.left * scale),
            Math.round(area.top * scale),
            Math.round(area.right * scale),
            Math.round(area.bottom * scale));
    canvas.drawBitmap(shown, area, target, paint);
  }

  public void pause() {
    running = false;
    visible = false;
    invalidate();
  }

  public void setPicture(Rect content, int frameWidth, int frameHeight) {
    picture.set(content);
    float scale = bitmapScale();
    subtitles.place(
        Math.round(content.left * scale),
        Math.round(content.top * scale),
        Math.round(content.width() * scale),
        Math.round(content.height() * scale),
        frameWidth,
        frameHeight);
  }

  public void start() {
    if (!running && !stopped) {
      running = true;
      post(tick);
    }
  }

  public void stop() {
    pause();
    stopped = true;
    // Posting the release queues it behind any pending render, and quitSafely lets queued tasks
    // run before the thread ends.
    worker.post(() -> releaseBitmaps());
    thread.quitSafely();
  }
}
