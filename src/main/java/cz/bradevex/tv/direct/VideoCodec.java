/*
 * Decodes compressed video through a native decoder on a dedicated worker thread, trading buffers
 * with a renderer under one shared lock. The caller takes empty input buffers from a fixed pool,
 * fills them and queues them. The worker sends their bytes to the native side, wraps each decoded
 * frame in an output buffer and signals the callback on its executor. Each output buffer holds a
 * native frame that is freed when the renderer gives it back or when flush or release discards it.
 * The count of outstanding outputs throttles decoding, and flush and release are flags the worker
 * honours at its next check.
 */
package cz.bradevex.tv.direct;

import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.decoder.Decoder;
import androidx.media3.decoder.DecoderException;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.decoder.VideoDecoderOutputBuffer;

import unnamed.CallbackRunnable;
import unnamed.DecoderCallback;

// Video decoder backed by a native FFmpeg decoder via JNI, decoding on its own thread
final class VideoCodec implements Decoder {

    static {
        // Runs when the class is initialised, before any of the native methods below can be
        // called.
        NativeLib.available();
    }

    /**
     * The input pool is filled once in the constructor, so dequeueInputBuffer returns null while
     * all eight are queued or held by the caller.
     */
    private static final int INPUTS = 8;
    /**
     * Upper bound on decoded frames outstanding at once; receive blocks the worker when out
     * reaches it.
     */
    private static final int OUTPUTS = 6;

    private final String name;
    private final float frameMs;
    private final boolean noPts;
    private final long handle;
    private final Thread thread;
    private final Object lock = new Object();
    private final ArrayDeque<DecoderInputBuffer> free = new ArrayDeque<>();
    private final ArrayDeque<DecoderInputBuffer> queued = new ArrayDeque<>();
    private final ArrayDeque<VideoDecoderOutputBuffer> ready = new ArrayDeque<>();
    /**
     * Counts output buffers created and not yet freed, including those the renderer holds; only
     * changed under lock.
     */
    private int out;
    /**
     * Touched only on the worker thread, so it needs no lock.
     */
    private long lastTime = C.TIME_UNSET;
    private long startTimeUs = C.TIME_UNSET;
    private Format format;
    private DecoderCallback callback;
    private Executor callbackExecutor;
    private boolean flush;
    private boolean released;

    public VideoCodec(String name, long demuxer, int stream, float fps, boolean noPts)
            throws DecoderException {
        this.name = name;
        // For example fps 25 gives 40 ms and fps 30 gives about 33.3 ms; fps of 1 or less falls
        // back to 40 ms.
        this.frameMs = fps > 1 ? 1000 / fps : 40;
        this.noPts = noPts;
        // When this returns 0 the constructor throws before the worker thread is created.
        this.handle = nOpen(demuxer, stream);
        if (handle == 0) throw new DecoderException("no decoder for " + name);
        for (int i = 0; i < INPUTS; i++) free.add(new DecoderInputBuffer(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_DIRECT));
        thread = new Thread(this::run, "bradevex-ffvideo");
        // slightly above default priority
        thread.setPriority(Thread.NORM_PRIORITY + 1);
        thread.start();
    }

    private void await() {
        try {
            lock.wait();
        } catch (InterruptedException e) {
            // ignored
        }
    }

    // Pulls one decoded frame from the native decoder; returns whether to keep receiving
    private boolean receive(long[] info) {
        long frame = nReceive(handle, info);
        if (frame == 0) return false;
        long time = info[0];
        // missing timestamp: estimate one frame after the previous one
        if (time == Demuxer.NO_TIME) time = lastTime == C.TIME_UNSET ? 0 : (long) (frameMs * 1000.0F) + lastTime;
        lastTime = time;
        synchronized (lock) {
            // blocks when the renderer holds a backlog
            while (!released && !flush && out >= OUTPUTS) await();
            // drop frames while stopping or before the output start time
            boolean skip = released || flush || (startTimeUs != C.TIME_UNSET
                    && time < startTimeUs - 1000);
            if (skip) {
                nFree(frame);
                // Returns false during flush or release so the caller's receive loops stop.
                return !released && !flush;
            }
            VideoDecoderOutputBuffer buffer = buffer();
            buffer.timeUs = time;
            // a frame to draw to the surface
            buffer.mode = C.VIDEO_OUTPUT_MODE_SURFACE_YUV;
            // width scaled by a factor given in millionths, at least 1
            // With info[1] 1920 and info[3] 750000 the width is 1440; a scale of 1000000 keeps
            // 1920.
            buffer.width = (int) Math.max(1L, info[1] * info[3] / 1000000L);
            buffer.height = (int) info[2];
            buffer.decoderPrivate = frame;
            this.out++;
            ready.add(buffer);
        }
        // Signals outside the lock, after the buffer is already visible in ready.
        tell(true);
        return true;
    }

    private void recycle(DecoderInputBuffer buffer) {
        buffer.clear();
        free.add(buffer);
        tell(false);
    }

    private void run() {
        long[] info = new long[4];
        while (true) {
            DecoderInputBuffer buffer;
            boolean flush;
            synchronized (lock) {
                while (!released && !this.flush && queued.isEmpty()) await();
                // Release is checked before flush, so a pending flush is abandoned on release.
                if (released) return;
                // on flush the native decoder state is reset
                flush = this.flush;
                buffer = flush ? null : queued.poll();
            }
            if (flush) {
                // The native reset runs outside the lock, so the caller can keep queueing
                // meanwhile.
                nFlush(handle);
                lastTime = C.TIME_UNSET;
                synchronized (lock) {
                    this.flush = false;
                    lock.notifyAll();
                }
                // dequeueInputBuffer returned null while the flag was set, so this prompts the
                // callback to retry.
                tell(false);
                continue;
            }
            boolean eos = buffer.isEndOfStream();
            ByteBuffer data = buffer.data;
            long time = buffer.timeUs;
            // Buffers with no data and no end-of-stream flag skip the native send but are still
            // recycled.
            if (eos || (data != null && data.limit() > 0)) {
                // resend while the decoder reports 1 and frames keep coming out
                while (nSend(handle, data, eos ? 0 : data.limit(), time, noPts) == 1
                        && receive(info)) ;
            }
            synchronized (lock) {
                // recycle touches the free deque and so needs the lock held.
                recycle(buffer);
            }
            while (receive(info) && !stopped()) ;
            // The end marker has frame 0, so freeing it later skips nFree but still lowers out.
            if (eos && !stopped()) {
                // empty end-of-stream output buffer
                VideoDecoderOutputBuffer end = buffer();
                end.addFlag(C.BUFFER_FLAG_END_OF_STREAM);
                synchronized (lock) {
                    this.out++;
                    ready.add(end);
                }
                tell(true);
                // Resets the native decoder after end of stream so later input starts clean.
                nFlush(handle);
            }
        }
    }

    private boolean stopped() {
        synchronized (lock) {
            return released || flush;
        }
    }

    // Notifies the callback on its executor that an output (true) or input (false)
    // buffer may be available
    private void tell(boolean output) {
        // Reads the field once; callback and executor are set without the lock.
        DecoderCallback call = callback;
        if (call == null) return;
        callbackExecutor.execute(output ? new CallbackRunnable(call, (byte) 0)
                : new CallbackRunnable(call, (byte) 1));
    }

    @Override
    public DecoderInputBuffer dequeueInputBuffer() {
        synchronized (lock) {
            // Returning null while flushing makes the caller wait for the signal sent when the
            // flush finishes.
            return flush ? null : free.poll();
        }
    }

    @Override
    public VideoDecoderOutputBuffer dequeueOutputBuffer() {
        synchronized (lock) {
            return flush ? null : ready.poll();
        }
    }

    @Override
    public void flush() {
        synchronized (lock) {
            // Makes the worker and any blocked receive abandon their current work.
            flush = true;
            while (!queued.isEmpty()) recycle(queued.poll());
            // release frames not yet taken by the renderer
            while (true) {
                VideoDecoderOutputBuffer buffer = ready.poll();
                if (buffer == null) break;
                free(buffer);
            }
            // Wakes the worker and a receive waiting on the output limit.
            lock.notifyAll();
        }
    }

    @Override
    public String getName() {
        return "ffmpeg-" + name;
    }

    public void hurry(boolean on) {
        nHurry(handle, on);
    }

    public void queueInputBuffer(DecoderInputBuffer buffer) {
        synchronized (lock) {
            queued.add(buffer);
            lock.notifyAll();
        }
    }

    @Override
    public void release() {
        synchronized (lock) {
            released = true;
            lock.notifyAll();
        }
        try {
            // Joining first ensures the worker no longer uses the handle when it is closed below.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // free frames still waiting in the queue
        synchronized (lock) {
            while (true) {
                VideoDecoderOutputBuffer buffer = ready.poll();
                if (buffer == null) break;
                free(buffer);
            }
        }
        // Closed last, after the worker has stopped and every queued frame has been freed.
        nClose(handle);
    }

    public void releaseSurface() {
        nRelease(handle);
    }

    public boolean render(VideoDecoderOutputBuffer buffer, Surface surface) {
        return nRender(handle, buffer.decoderPrivate, surface);
    }

    public void setCallback(DecoderCallback callback,
            Executor executor) {
        this.callback = callback;
        this.callbackExecutor = executor;
    }

    /**
     * Must be called with lock held: it lowers out and wakes a receive blocked on the limit.
     */
    private void free(VideoDecoderOutputBuffer buffer) {
        long frame = buffer.decoderPrivate;
        if (frame != 0) nFree(frame);
        buffer.decoderPrivate = 0;
        // out stays accurate only if each output buffer reaches this method once.
        out--;
        lock.notifyAll();
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    @Override
    public void setOutputStartTimeUs(long startTimeUs) {
        synchronized (lock) {
            this.startTimeUs = startTimeUs;
        }
    }

    @Override
    public void queueInputBuffer(Object buffer) {
        // Any argument that is not a DecoderInputBuffer throws ClassCastException here.
        queueInputBuffer((DecoderInputBuffer) buffer);
    }

    private VideoDecoderOutputBuffer buffer() {
        // Each output buffer carries giveBack as its return hook, so the renderer's release frees
        // its native frame.
        return new VideoDecoderOutputBuffer(this::giveBack);
    }

    // Called when the renderer returns an output buffer
    private void giveBack(VideoDecoderOutputBuffer buffer) {
        synchronized (lock) {
            free(buffer);
        }
    }

    // Native decoder --------------------------------------------------------
    private static native long nOpen(long demuxer, int stream);

    private static native void nClose(long handle);

    /**
     * A result of 1 makes run receive frames and send the same data again.
     */
    private static native int nSend(long handle, ByteBuffer data, int size, long time,
            boolean noPts);

    /**
     * Fills out with timestamp, width, height and a scale in millionths at indexes 0 to 3; returns
     * 0 when no frame is ready.
     */
    private static native long nReceive(long handle, long[] out);

    private static native void nFree(long frame);

    private static native void nFlush(long handle);

    private static native void nHurry(long handle, boolean on);

    private static native void nRelease(long handle);

    private static native boolean nRender(long handle, long frame, Surface surface);

}
