/*
 * Loads the direct player's JNI library ("bradevex") once, when the class initialises, and gives
 * off-heap buffers for the reader's ring. Demuxer, AudioCodec, VideoCodec and Subtitles call
 * available() from their static initialisers; WebReader calls nAlloc directly, which the load in
 * this class's own initialiser covers.
 */
package cz.bradevex.tv.direct;

import android.util.Log;

import java.nio.ByteBuffer;

public final class NativeLib {

    private static final boolean LOADED = load();

    private NativeLib() {}

    private static boolean load() {
        try {
            System.loadLibrary("bradevex");
            return true;
        } catch (UnsatisfiedLinkError e) {
            Log.w("BradevexTV.Direct", "native library not loaded: " + e.getMessage());
            return false;
        }
    }

    /** Whether the native library is loaded, so direct play can be offered. */
    public static boolean available() {
        return LOADED;
    }

    /** A direct buffer of capacity bytes outside the Java heap, or null when it can't be had. */
    static native ByteBuffer nAlloc(int capacity);

    /** Frees the memory of a buffer from nAlloc. */
    static native void nFree(ByteBuffer buffer);
}
