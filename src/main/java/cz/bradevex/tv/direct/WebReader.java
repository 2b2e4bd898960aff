/*
 * Serves the player's reads of one remote file over HTTP range requests through a large native
 * ring buffer. A background filler thread opens one connection at a time from the wanted offset,
 * copies its bytes into the ring and wakes reads waiting on the shared lock; reads copy out of the
 * ring and advance the player's position. All shared state sits under one lock, and a generation
 * counter, bumped on every jump and on close, tells a running connection it no longer owns the
 * ring. Reads far from the ring are answered from small blocks fetched by range on their own
 * threads, or they move the ring there. open() comes first; close() frees the native memory on a
 * separate thread once the filler and any running read are done.
 */
package cz.bradevex.tv.direct;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a hosted file for the player.
 *
 * A background thread streams the file from the wanted position into a
 * native ring, and reads are served from that ring. A read far outside the
 * ring either gets a single block fetched by range or moves the ring there.
 */
public final class WebReader implements Demuxer.Input
{
    private static final String TAG = "BradevexTV.Web";
    /**
     * Size of one network read, and the unit the ring size is rounded down to.
     */
    private static final int CHUNK = 128 * 1024;
    /**
     * The ring takes one eighth of the free memory, at least 20 MB and at
     * most 96 MB on a 64-bit process or 28 MB otherwise.
     */
    private static final long RING_FLOOR = 20L << 20;
    private static final long RING_CEILING = 96L << 20;
    /**
     * Size and alignment of blocks fetched by range; with BLOCKS of them at most 4 MB are held.
     */
    private static final int BLOCK = 256 * 1024;
    /** Blocks kept in memory. */
    private static final int BLOCKS = 16;
    private static final long GIVE_UP_MS = 60_000;
    /** After interrupt(), a wait gives up after this long. */
    private static final long STUCK_MS = 400;
    /** This close to the end of the file, missing blocks are always fetched. */
    private static final long TAIL = 4L << 20;
    /** Missing blocks are also fetched this soon after a jump. */
    private static final long JUMP_MS = 3000;
    /**
     * A read at most this far past the ring's end waits for the filler instead of fetching a block
     * or jumping.
     */
    private static final int WAIT_AHEAD = 512 * 1024;

    /** Asked per connection: renew asks for a new address after trouble. */
    public interface Link
    {
        /**
         * Called on the filler thread, only when there is no address yet or the last one was
         * refused or kept failing.
         */
        String get(boolean renew) throws IOException;
    }

    /** The address the file is read from. */
    private volatile String currentUrl;

    private final Link link;
    private final int capacity;
    /**
     * Native memory of capacity bytes; the byte at file offset o lives at index o % capacity.
     */
    private final ByteBuffer ring;
    private final Object lock = new Object();

    /**
     * start and end are file offsets: the ring holds [start, end), never more than capacity bytes,
     * and both move to the new offset on a jump.
     */
    private long start;
    private long end;
    /**
     * The player's read offset, moved by seek() and reads; it may lie outside [start, end).
     */
    private long position;
    /** Where the filler continues after the last jump. */
    private long wanted;
    /**
     * -1 until a server answer states it or a connection ends without one.
     */
    private long size = -1;
    /**
     * Set when the data reaches the file's end; the filler then idles until a jump clears it.
     */
    private boolean finished;
    private boolean seekable = true;
    private boolean interrupted;
    private boolean closed;
    /** True until opened(): missing blocks are fetched meanwhile. */
    private boolean opening = true;
    /**
     * Set when a range fetch ends without its block; readBlock() then returns 0 until resume().
     */
    private boolean blockBroken;
    private boolean freed;
    /** Blocks fetched by offset, the BLOCKS used last. */
    private final LinkedHashMap<Long, byte[]> blocks =
        new LinkedHashMap<Long, byte[]>(BLOCKS, 0.75f, true) {
            @Override public boolean removeEldestEntry(Map.Entry<Long, byte[]> eldest) {
                // Access order plus this rule keeps the 16 most recently used blocks, evicting the
                // least recently read one.
                return size() > BLOCKS;
            }
        };
    /** Times of the last jumps, oldest first. */
    private final long[] jumps = new long[3];

    private Thread thread;
    /** Set when the reader gives up; thrown to waiting reads. */
    private IOException failure;
    /**
     * Total bytes stored into the ring; jumps do not reset it.
     */
    private long received;
    /** When the last byte came in: waits give up after GIVE_UP_MS without data. */
    private long receivedAt;
    /**
     * Start of the current rate window and the bytes stored in it; see store().
     */
    private long rateAt;
    private long rateBytes;
    private volatile long rate;
    /** The file may not close under a read that is already on its way. */
    private int reading;
    /** Changed on jump and close: data for an older generation is dropped. */
    private int generation;
    /** The connection the filler reads, disconnected on jump and close. */
    private volatile HttpURLConnection connection;

    public WebReader(Context context, Link link)
    {
        this.link = link;
        this.capacity = cacheBytes(context);
        // Allocated once here; shutdown() frees it.
        this.ring = NativeLib.nAlloc(capacity);

        if(this.ring == null)
            throw new OutOfMemoryError("read-ahead memory");
    }

    private static int cacheBytes(Context context)
    {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);

        // Example: 400 MB free gives 50 MB on a 64-bit process; 100 MB free gives 12.5 MB, raised
        // to the 20 MB floor.
        long want = Math.max(RING_FLOOR,
            Math.min(android.os.Process.is64Bit() ? RING_CEILING : 28 << 20, info.availMem / 8));

        // Rounded down to whole CHUNKs, so 50 MB plus 100 KB becomes 50 MB.
        return (int)((want / CHUNK) * CHUNK);
    }

    public long size()
    {
        synchronized (lock) { return size; }
    }

    public boolean seekable()
    {
        synchronized (lock) { return seekable; }
    }

    /**
     * Starts the filler and waits until the size is known or data has
     * arrived.
     */
    public void open()
    {
        synchronized (lock) {
            receivedAt = SystemClock.elapsedRealtime();
            // The filler runs until close; the wait below can only be met once it has answered or
            // stored data.
            thread = new Thread(this::runFill, "bradevex-web");
            thread.setPriority(Thread.NORM_PRIORITY + 1);
            thread.start();

            // waitFor() releases the lock while waiting, and can leave open() with an undeclared
            // IOException on close, a stored failure or GIVE_UP_MS without data.
            waitFor(() -> size >= 0 || end > start);
        }
    }

    /** Ends the opening phase. */
    public void opened()
    {
        synchronized (lock) { opening = false; }
    }

    /** Bytes per second, measured over about a second of downloading. */
    public long rate()
    {
        // Read without the lock; the field is volatile and written only in store().
        return rate;
    }

    public long received()
    {
        synchronized (lock) { return received; }
    }

    public long ahead()
    {
        // Zero when the player is past the filled end, as after a seek forward.
        synchronized (lock) { return Math.max(0, end - position); }
    }

    public int capacity()
    {
        return capacity;
    }

    public void interrupt()
    {
        synchronized (lock) {
            // Makes waits give up after STUCK_MS and stops block fetches until resume().
            interrupted = true;
            lock.notifyAll();
        }
    }

    public void resume()
    {
        synchronized (lock) {
            interrupted = false;
            blockBroken = false;
            // Clearing the jump times ends the block-fetch window that follows repeated jumps.
            Arrays.fill(jumps, 0);
            failure = null;
            // Restarts the GIVE_UP_MS clock so a long interruption does not fail the next read.
            receivedAt = SystemClock.elapsedRealtime();
        }
    }

    public void close()
    {
        Thread fill;

        synchronized (lock) {
            closed = true;
            // Bumping the generation makes the filler's store() and stream() drop their
            // connection.
            generation++;
            fill = thread;
            lock.notifyAll();
        }
        // Read after leaving the lock; the field is volatile.
        HttpURLConnection dying = connection;

        // Disconnecting and joining can block, so they run off the caller's thread.
        new Thread(() -> {
            shutdown(dying, fill);
        }, "bradevex-web-close").start();
    }

    private void shutdown(HttpURLConnection dying, Thread fill)
    {
        if(dying != null)
            dying.disconnect();
        if(fill != null) {
            /* The filler gets up to 30 seconds to stop; the ring is only
               freed once it has. */
            fill.interrupt();
            try {
                fill.join(30000);
            } catch(InterruptedException ignored) {}
        }
        synchronized (lock) {
            // waitQuietly releases the lock, so a read waiting inside can finish and lower
            // reading.
            while(reading > 0)
                waitQuietly(200);
            // If the filler is still alive after the join, the ring stays allocated, since the
            // filler may still write into it.
            if(!freed && (fill == null || !fill.isAlive())) {
                freed = true;
                NativeLib.nFree(ring);
            }
        }
    }

    @Override
    public int read(ByteBuffer buffer, int size) throws IOException
    {
        synchronized (lock) {
            if(closed)
                throw new IOException("closed");
            // Counted so shutdown() does not free the ring while this read waits with the lock
            // released.
            reading++;

            try {
                return readLocked(buffer, size);
            } finally {
                reading--;
                lock.notifyAll();
            }
        }
    }

    @Override
    public long seek(long offset, int whence)
    {
        synchronized (lock) {
            switch(whence) {
            case 65536:    /* asks for the size */
                // -1 while the size is unknown.
                return size;
            case 0:        /* from the start */
                // Seeks only move position; the next read decides whether to wait, fetch a block
                // or jump.
                position = offset;
                break;
            case 1:        /* from the position */
                position += offset;
                break;
            case 2:        /* from the end */
                if(size < 0)
                    return -1;
                position = size + offset;
                break;
            default:
                return -1;
            }
            return position;
        }
    }

    private int readLocked(ByteBuffer buffer, int size) throws IOException
    {
        // -1 tells the caller the file has ended.
        if(this.size >= 0 && position >= this.size)
            return -1;

        /* Outside the ring: try a single block first, else move the ring
           here. */
        if(position < start || position > end + WAIT_AHEAD) {
            // Example: with 10 MB to 20 MB held, a read at 20.4 MB waits for the filler, while one
            // at 21 MB or 5 MB comes here.
            int got = readBlock(buffer, size);
            if(got > 0)
                return got;
            jump(position);
        }

        /* This read gets at least half of GIVE_UP_MS before it gives up. */
        receivedAt = Math.max(receivedAt, SystemClock.elapsedRealtime() - 30_000);

        /* Wait until the position is in the ring, or the file has ended
           before it. */
        final long want = position;
        waitFor(() -> (want >= start && end > want) || (finished && end <= want));

        // When the wait ended because the file finished before position, this is zero or less and
        // the read reports the end.
        int ahead = (int) Math.min(size, end - position);

        if(ahead <= 0)
            return -1;

        // Example: capacity 32 MB, position 63 MB and 2 MB ahead: from is 31 MB, first copies 1 MB
        // to the ring's end and the other 1 MB wraps to index 0.
        int from = (int)(position % capacity);
        int first = Math.min(ahead, capacity - from);

        // A duplicate has its own position and limit, so the shared ring's are never touched.
        ByteBuffer slice = ring.duplicate();
        buffer.clear();

        slice.limit(from + first).position(from);
        buffer.put(slice);

        if(first < ahead) {
            slice.clear();
            slice.limit(ahead - first).position(0);
            buffer.put(slice);
        }
        position += ahead;
        // Wakes the filler, which may be waiting for room in store().
        lock.notifyAll();

        return ahead;
    }

    private void runFill()
    {
        byte[] scratch = new byte[CHUNK];
        // Faults in a row; reset by a clean connection or one that stored data.
        int faults = 0;
        boolean renew = false;

        while(true) {
            int ownGeneration;
            long from;

            synchronized (lock) {
                if(closed)
                    return;
                ownGeneration = generation;
                /* Continue at the end of the ring, or where the last jump
                   went. */
                from = Math.max(wanted, end);

                if(finished) {
                    // Idles after the end, until a jump clears finished or close ends the loop.
                    waitQuietly(1000);
                    continue;
                }
            }
            try {
                // stream() returns true when the address was refused; each refusal in a row adds a
                // fault and makes the next attempt renew.
                renew = stream(scratch, ownGeneration, from, renew);
                faults = renew ? faults + 1 : 0;
            } catch(IOException e) {
                synchronized (lock) {
                    if(closed)
                        return;
                    // A jump broke this connection by disconnecting it; the next pass starts at
                    // the new offset without counting a fault.
                    if(ownGeneration != generation)
                        continue;
                    /* Progress since the attempt began resets the count. */
                    faults = end > from ? 0 : faults + 1;
                    Log.w(TAG, "read broke at " + end + " (" + faults + "): " + safe(e));

                    /* Repeated refusals end the waits of the reads. */
                    if(faults >= 3 && e instanceof Webshare.Refused)
                        failure = e;
                }
                /* From the second fault in a row the address is renewed; the
                   pause grows with the count. */
                renew = faults > 1;
                // Pauses of 250, 1000, then 2000 ms for the first, second and later faults in a
                // row.
                pause(Math.min(2000, 250L * faults * faults));
            }
            /* Too many renewals in a row: give up on the file. */
            if(renew && faults > 4) {
                synchronized (lock) {
                    failure = new IOException("Webshare refuses the file");
                    lock.notifyAll();
                }
                // The loop keeps trying afterwards; waiting reads fail until a jump or resume()
                // clears failure.
                pause(2000);
            }
        }
    }

    private void pause(long millis)
    {
        try {
            Thread.sleep(millis);
        } catch(InterruptedException ignored) {}
    }

    /**
     * Moves the ring to a new position: the filler starts a new connection
     * there.
     */
    private void jump(long at)
    {
        android.util.Log.d(TAG, "jump to " + (at / 1024) + " kB (held " + (start / 1024) + "–" + (end / 1024) + ")");
        // Shifts out the oldest time, keeping the last three jumps, newest last.
        System.arraycopy(jumps, 1, jumps, 0, jumps.length - 1);
        jumps[jumps.length - 1] = SystemClock.elapsedRealtime();
        generation++;
        wanted = at;
        // The ring is emptied; data behind the new offset is no longer readable from it.
        end = start = at;
        finished = false;
        // A stored failure is cleared so the wait for the new offset gets a fresh chance.
        failure = null;
        /* The wait for the new position starts now. */
        receivedAt = SystemClock.elapsedRealtime();
        /* The old connection is disconnected off this thread. */
        HttpURLConnection dying = connection;
        if(dying != null)
            new Thread(
                dying::disconnect,
                "bradevex-web-close").start();
        lock.notifyAll();
    }

    /**
     * Serves a read from a single block fetched by range, away from the
     * ring. Returns 0 when it does not.
     */
    private int readBlock(ByteBuffer target, int space)
    {
        // Needs a known size and range support, since block lengths and the Range header rely on
        // them.
        if(size < 0 || !seekable || blockBroken)
            return 0;

        long stamp = SystemClock.elapsedRealtime();

        long blockNo = position / BLOCK;
        byte[] held = blocks.get(blockNo);

        // True only when the oldest of the three recorded jumps is under JUMP_MS old, so three
        // jumps came within that time; a zero means fewer than three since creation or resume().
        boolean recentJumps = jumps[0] != 0 && stamp - jumps[0] < JUMP_MS;

        /* A missing block is fetched only while opening, near the end of
           the file, or soon after a jump; otherwise the ring moves here. */
        if(held == null && !opening && position < size - TAIL && !recentJumps)
            return 0;

        if(held == null) {
            long offset = blockNo * BLOCK;
            // Called with the lock held; loadBlock() waits on the lock, so other waiters are woken
            // first.
            lock.notifyAll();
            // The last block is shorter: with size 1,000,000 block 3 starts at 786,432 and is
            // 213,568 bytes long.
            held = loadBlock(offset, (int) Math.min(BLOCK, size - offset));
            if(held == null)
                return 0;

            blocks.put(blockNo, held);
        }

        // Example: position 800,000 in block 3 gives from 13,568 and at most 248,576 bytes.
        int from = (int)(position - blockNo * BLOCK);
        int count = Math.min(space, held.length - from);
        if(count <= 0)
            return 0;

        target.clear();
        target.put(held, from, count);
        position += count;
        /* Reading from blocks counts as data arriving. */
        receivedAt = SystemClock.elapsedRealtime();
        return count;
    }

    private byte[] loadBlock(long offset, int length)
    {
        String url = currentUrl;
        if(url == null || closed || interrupted)
            return null;

        final byte[] result = new byte[length];
        /* done[0]: the whole block arrived; done[1]: the fetch is over. */
        final boolean[] done = {false, false};

        // The fetch runs on its own thread so the caller can wait on the lock and give up on close
        // or interrupt while the request still blocks.
        Thread task = new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10_000);
                conn.setReadTimeout(10_000);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setRequestProperty("Range", "bytes=" + offset + "-" + (offset + length - 1));

                // Only a 206 holds exactly the asked range; any other answer leaves done[0] false.
                if(conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
                    return;

                int got = 0;
                try(InputStream in = conn.getInputStream()) {
                    while(got < length) {
                        int count = in.read(result, got, length - got);
                        if(count <= 0)
                            break;
                        got += count;
                    }
                }
                // A short body counts as failure, so a partial block is never cached.
                done[0] = got == length;
            } catch(IOException e) {
                android.util.Log.d(TAG, "block at " + (offset / 1024) + " kB: " + safe(e));
            } finally {
                if(conn != null && !done[0])
                    conn.disconnect();
                // done is written under the lock so the waiting loop below sees it.
                synchronized (lock) {
                    done[1] = true;
                    lock.notifyAll();
                }
            }
        }, "bradevex-web-block");
        task.start();

        // Leaves early on close or interrupt; done[1] is then still false, blockBroken stays
        // unset, and the fetch thread finishes on its own.
        while(!done[1] && !closed && !interrupted)
            waitQuietly(500);

        if(done[0])
            return result;
        /* A fetch that ended without the block stops block fetches until
           resume(). */
        if(done[1])
            blockBroken = true;
        return null;
    }

    /**
     * Reads one connection into the ring.
     *
     * Returns true when the server refused the address, so the next attempt
     * asks for a new one.
     */
    private boolean stream(byte[] scratch, int ownGeneration, long from, boolean renew) throws IOException
    {
        // The address is asked for only at first use or when renewal is wanted; otherwise the last
        // one is reused.
        if(currentUrl == null || renew)
            currentUrl = link.get(renew);

        HttpURLConnection conn = (HttpURLConnection) new URL(currentUrl).openConnection();
        // Published so jump() and close() can disconnect it and break a blocked read.
        connection = conn;
        conn.setConnectTimeout(15_000);
        conn.setReadTimeout(20_000);
        conn.setRequestProperty("User-Agent", "Mozilla/5.0");
        conn.setRequestProperty("Accept-Encoding", "identity");
        // An open-ended range from from; a server without range support may answer 200 with the
        // whole file.
        conn.setRequestProperty("Range", "bytes=" + from + "-");

        try {
            long sent = SystemClock.elapsedRealtime();
            int code = conn.getResponseCode();
            android.util.Log.d(TAG, "answer " + code + " for " + (from / 1024) + " kB in "
                + (SystemClock.elapsedRealtime() - sent) + " ms");

            /* 416: the range starts at or past the end, the file is
               complete. */
            if(code == 416) {
                synchronized (lock) {
                    // Only the generation that asked may mark the end; a stale answer after a jump
                    // is ignored.
                    if(ownGeneration == generation) {
                        finished = true;
                        lock.notifyAll();
                    }
                }
                return false;
            }
            if(code == HttpURLConnection.HTTP_FORBIDDEN
                || code == HttpURLConnection.HTTP_NOT_FOUND
                || code == HttpURLConnection.HTTP_GONE
                || code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                android.util.Log.w(TAG, "link answered " + code);
                // These answers mean the address is unusable: the caller renews it.
                return true;
            }
            if(code >= 400)
                throw new IOException("HTTP " + code);

            synchronized (lock) {
                /* A jump happened meanwhile: this answer is stale. */
                if(ownGeneration != generation)
                    return false;
                seekable = code == HttpURLConnection.HTTP_PARTIAL
                    || "bytes".equals(conn.getHeaderField("Accept-Ranges"));

                long whole = totalSize(conn, code);
                // A size is only set by an answer that states one, never cleared.
                if(whole > 0)
                    size = whole;

                lock.notifyAll();
            }
            /* A 200 sends the file from its start, so the bytes before from
               are skipped; any other answer starts at from. */
            if(code != HttpURLConnection.HTTP_OK)
                from = 0;

            InputStream in = conn.getInputStream();
            int count;
            while((count = in.read(scratch)) >= 0) {
                int at = 0;
                if(from > 0) {
                    // Example: from 300 KB and chunks of 128 KB: the first two chunks are dropped
                    // whole and 44 KB of the third.
                    at = (int) Math.min(from, count);
                    from -= at;
                }
                // False means a jump or close; the finally block disconnects.
                if(!store(scratch, at, count - at, ownGeneration))
                    return false;
            }

            /* An end short of the size counts as a broken connection. */
            synchronized (lock) {
                if(ownGeneration != generation)
                    return false;
                // An unknown size becomes the amount received once the stream ends.
                long whole = size < 0 ? (size = end) : size;
                if(end < whole)
                    throw new IOException("connection ended early");
                finished = true;
                lock.notifyAll();
            }

            return false;
        } finally {
            connection = null;
            // Runs on every exit, including a stale answer, so no connection is left open.
            conn.disconnect();
        }
    }

    /**
     * Copies into the ring as room frees up. Returns false once this
     * connection is no longer the one to be filling it.
     */
    private boolean store(byte[] source, int from, int count, int ownGeneration)
    {
        while(count > 0) {
            synchronized (lock) {
                if(ownGeneration != generation || closed)
                    return false;

                /* What lies ahead of the player is kept to three quarters of
                   the ring, so data behind it stays readable. */
                long space = end - Math.max(position, start);
                // Example: capacity 32 MB allows 24 MB ahead; with position 100 MB and end 120 MB,
                // up to 4 MB may be written now.
                int write = (int) Math.min(count, (capacity / 4) * 3 - space);

                if(write <= 0) {
                    /* Full: wait for the player to read. */
                    waitQuietly(1000);
                    continue;
                }

                int at = (int)(end % capacity);
                // A write reaching the ring's end is split: this pass fills up to it and the loop
                // continues at index 0.
                int first = Math.min(write, capacity - at);

                ByteBuffer slice = ring.duplicate();
                slice.limit(at + first).position(at);
                slice.put(source, from, first);

                end += first;
                // Overwriting the oldest bytes moves start so the ring never claims more than
                // capacity bytes.
                if(end - start > capacity)
                    start = end - capacity;

                from += first;
                count -= first;
                received += first;

                long stamp = SystemClock.elapsedRealtime();
                receivedAt = stamp;
                rateBytes += first;
                if(stamp - rateAt > 1000) {
                    // The first window only starts the clock and reports 0; later ones give bytes
                    // per second, e.g. 3 MB over 1500 ms is 2 MB/s.
                    rate = rateAt == 0 ? 0 : rateBytes * 1000 / (stamp - rateAt);
                    rateAt = stamp;
                    rateBytes = 0;
                }
                lock.notifyAll();
            }
        }

        return true;
    }

    private static long totalSize(HttpURLConnection conn, int code)
    {
        String range = conn.getHeaderField("Content-Range");

        if(code == HttpURLConnection.HTTP_PARTIAL && range != null && range.lastIndexOf('/') > 0) {
            try {
                // From "bytes 0-99/5000" this gives 5000; a total of "*" fails to parse and gives
                // -1.
                return Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
            } catch(NumberFormatException unused) {
                return -1;
            }
        }

        if(code == HttpURLConnection.HTTP_OK)
            return conn.getContentLengthLong();

        return -1;
    }

    /** Waits on the lock; failures leave as undeclared IOExceptions. */
    private void waitFor(Condition condition)
    {
        try {
            long since = SystemClock.elapsedRealtime();

            // Checked first, so a met condition wins over close, failure or timeout.
            while(!condition.met()) {
                /* After interrupt(), a wait gives up after STUCK_MS. */
                boolean tooLate = interrupted
                    && SystemClock.elapsedRealtime() - since > STUCK_MS;

                if(closed || tooLate)
                    throw new IOException("closed");

                IOException fault = failure;
                if(fault != null)
                    throw fault;

                if(SystemClock.elapsedRealtime() - receivedAt > GIVE_UP_MS)
                    throw new IOException("no data from Webshare");

                try {
                    // Short waits after interrupt() let the STUCK_MS limit take effect promptly.
                    lock.wait(interrupted ? 50 : 500);
                } catch(InterruptedException cancelled) {
                    throw new IOException("interrupted");
                }
            }
        } catch(IOException e) {
            // rethrow() always throws; the throw keyword only satisfies the compiler.
            throw rethrow(e);
        }
    }

    private void waitQuietly(long millis)
    {
        try {
            lock.wait(millis);
        } catch(InterruptedException ignored) {}
    }

    /** Strips links from exception messages for the log. */
    private static String safe(Throwable fault)
    {
        return fault.getClass().getSimpleName() + " "
            + String.valueOf(fault.getMessage()).replaceAll("https?://\\S+", "[link]");
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast is unchecked and erased, so any Throwable passes through as the undeclared
        // type.
        throw (T) thrown;
    }

    /** A predicate for waitFor(). */
    interface Condition
    {
        /**
         * Evaluated with the lock held, on every wake-up.
         */
        boolean met();
    }
}
