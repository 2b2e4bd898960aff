/*
 * Wraps a native demuxer handle that pulls bytes through a caller-supplied Input, describes its
 * streams as JSON and reads packets into a reusable direct buffer. The constructor creates the
 * handle, open then loads a URI, and read, seek and select work on it until close. abort may be
 * called from another thread and does nothing once closed; the two share this object's monitor, so
 * an abort never runs while close frees the handle.
 */
package cz.bradevex.tv.direct;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PackedFunction;

public final class Demuxer {

	public static final long NO_TIME = Long.MIN_VALUE;

	static {
		NativeLib.available();
	}

	private final long handle;
	/**
	 * Volatile so that abort on another thread sees a completed close and skips the native call.
	 */
	private volatile boolean closed;

	public Demuxer(Input input) throws IOException {
		handle = nCreate(input);
		if (handle == 0) throw new IOException("demuxer not created");
	}

	public synchronized void abort() {
		if (!closed) nAbort(handle);
	}

	public synchronized void close() {
		if (closed) return;
		closed = true;
		nClose(handle);
	}

	/**
	 * Returns null, after reporting the error, when the native description is not valid JSON.
	 */
	public JSONObject describe() throws IOException {
		JSONObject json;
		try {
			byte[] buffer = nDescribe(handle);
			json = new JSONObject(new String(buffer, StandardCharsets.UTF_8));
		} catch (JSONException e) {
			PackedFunction.report(e.getMessage(), "description: ");
			json = null;
		}
		return json;
	}

	public byte[] extradata(int stream) {
		return nExtradata(handle, stream);
	}

	public long handle() {
		return handle;
	}

	public void open(String uri) throws IOException {
		int result = nOpen(handle, uri);
		if (result < 0) throw new IOException(nError(handle));
	}

	public boolean read(Packet packet) throws IOException {
		int amount = nRead(handle, packet.buffer, packet.buffer.capacity(), packet.meta);
		if (amount < -1) {
			// a negative result below -1 is the size the packet needs
			packet.buffer = ByteBuffer.allocateDirect(-amount + 262144);
			// The buffer is made 262144 bytes larger than required, so a need of 1500000 gives
			// 1762144, and the read is retried once.
			amount = nRead(handle, packet.buffer, packet.buffer.capacity(), packet.meta);
		}
		// Any other negative result, including -1, raises the native error text, and a zero-length
		// read returns false.
		if (amount < 0) throw new IOException(nError(handle));
		packet.size = amount;
		((Buffer) packet.buffer).position(0).limit(amount);
		return amount > 0;
	}

	public boolean seek(long timeUs, int stream) {
		return nSeek(handle, timeUs, stream) == 0;
	}

	public void select(int stream, boolean selected) {
		nSelect(handle, stream, selected);
	}

	private static native void nAbort(long handle);

	private static native void nClose(long handle);

	private static native long nCreate(Input input);

	private static native byte[] nDescribe(long handle);

	private static native String nError(long handle);

	private static native byte[] nExtradata(long handle, int stream);

	private static native int nOpen(long handle, String uri);

	private static native int nRead(long handle, ByteBuffer buffer, int capacity, long[] meta);

	private static native int nSeek(long handle, long timeUs, int stream);

	private static native void nSelect(long handle, int stream, boolean selected);

	public interface Input {

		int read(ByteBuffer buffer, int capacity) throws IOException;

		long seek(long offset, int whence);

	}

	public static final class Packet {

		/**
		 * Starts at 1048576 bytes and is replaced by read when a packet does not fit.
		 */
		ByteBuffer buffer = ByteBuffer.allocateDirect(1048576);
		final long[] meta = new long[5]; // stream, timeUs, dtsUs, durationUs, key
		int size;

		public long dtsUs() {
			return meta[2];
		}

		public long durationUs() {
			return meta[3];
		}

		public boolean key() {
			return meta[4] != 0;
		}

		public int stream() {
			return (int) meta[0];
		}

		public long timeUs() {
			// Falls back to the DTS when the presentation time is NO_TIME.
			return meta[1] != NO_TIME ? meta[1] : meta[2];
		}

	}

}
