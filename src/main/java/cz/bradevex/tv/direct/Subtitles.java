/*
 * Owns a native subtitle renderer identified by handle, created with the given font string and the
 * Noto Sans family. Every method is synchronized and does nothing, or returns 0 or false, while
 * handle is 0. Calls after close, or after nCreate returns 0, are therefore ignored. The open flag
 * records whether the last openTrack succeeded and is cleared by closeTrack. render fills the
 * caller's bitmap and its four-int bounds array and returns the native result unchanged.
 */
package cz.bradevex.tv.direct;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

final class Subtitles {

  static {
    // Runs once when the class initialises, before any native method here can be called.
    NativeLib.available();
  }

  private final String font;
  private long handle;
  private boolean open;

  public Subtitles(String font) {
    this.font = font;
    handle = nCreate(font, "Noto Sans");
  }

  public synchronized void addFont(String name, long demuxer, int stream) {
    if (handle != 0) nAddFont(handle, name, demuxer, stream);
  }

  public synchronized void close() {
    if (handle != 0) nClose(handle);
    // Zeroed after nClose, so a second close or any later call never reaches native code with the
    // released handle.
    handle = 0;
  }

  public synchronized void closeTrack() {
    open = false;
    if (handle != 0) nCloseTrack(handle);
  }

  public synchronized void feed(Demuxer.Packet packet) {
    if (handle != 0) {
      nFeed(handle, packet.buffer, packet.size, packet.timeUs(), packet.durationUs());
    }
  }

  public synchronized void flush() {
    if (handle != 0) nFlush(handle);
  }

  public synchronized void fontsReady() {
    // Repeats the font and family that were given at construction.
    if (handle != 0) nFontsReady(handle, font, "Noto Sans");
  }

  public synchronized boolean open() {
    return open;
  }

  public synchronized boolean openTrack(long demuxer, int stream, int frameWidth, int frameHeight) {
    // Once closed, this gives false without calling native code.
    open = handle != 0 && nOpenTrack(handle, demuxer, stream, frameWidth, frameHeight);
    return open;
  }

  public synchronized void place(int x, int y, int w, int h, int frameWidth, int frameHeight) {
    if (handle != 0) nPlace(handle, x, y, w, h, frameWidth, frameHeight);
  }

  public synchronized int render(long now, Bitmap out, int[] outBounds) {
    return handle == 0 ? 0 : nRender(handle, now, out, outBounds);
  }

  public synchronized void scale(double factor) {
    if (handle != 0) nScale(handle, factor);
  }

  private static native long nCreate(String font, String family);

  private static native void nClose(long handle);

  private static native void nCloseTrack(long handle);

  private static native boolean nOpenTrack(long handle, long demuxer, int stream, int frameWidth,
      int frameHeight);

  private static native void nFlush(long handle);

  private static native void nFeed(
      long handle, ByteBuffer buffer, int size, long pts, long duration);

  private static native int nRender(
      long handle, long time, Bitmap bitmap, int[] outBounds);

  private static native void nPlace(
      long handle, int x, int y, int w, int h, int frameWidth, int frameHeight);

  private static native void nScale(long handle, double factor);

  private static native void nAddFont(long handle, String name, long demuxer, int stream);

  private static native void nFontsReady(long handle, String font, String family);
}
