/*
 * Loads the direct player's JNI library ("bradevex") once, when the class initialises, and gives
 * off-heap buffers for the reader's ring. Demuxer, AudioCodec, VideoCodec and Subtitles call
 * available() from their static initialisers; WebReader calls nAlloc directly, which the load in
 * this class's own initialiser covers.
 */
package cz.bradevex.tv.direct;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class NativeLib {

    private static final boolean LOADED = load();

    private NativeLib() {}

    private static boolean load() {
        try {
            System.loadLibrary("bradevex");
            return true;
        } catch (UnsatisfiedLinkError e) {
            // One JVM binds a library file to one class loader: a second loader (a new Robolectric
            // sandbox on the host) loads a copy of its own.
            if (String.valueOf(e.getMessage()).contains("another classloader") && loadCopy()) return true;
            Log.w("BradevexTV.Direct", "native library not loaded: " + e.getMessage());
            return false;
        }
    }

    private static boolean loadCopy() {
        String name = System.mapLibraryName("bradevex");
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File file = new File(dir, name);
            if (!file.isFile()) continue;
            try {
                File copy = File.createTempFile("bradevex", name);
                copy.deleteOnExit();
                Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.load(copy.getPath());
                return true;
            } catch (IOException | UnsatisfiedLinkError e) {
                return false;
            }
        }
        return false;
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
