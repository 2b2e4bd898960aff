/*
 * Wraps an upstream source and cuts its bytes into fixed-size data blocks separated by metadata
 * regions. Each non-empty region is written as one sample on the output's metadata track. Only
 * read and the pass-through accessors work. open and close always throw, so whoever owns the
 * upstream must open and close it.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;
import androidx.media3.extractor.TrackOutput;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

/**
 * Passes through {@code blockSize} bytes of upstream data at a time. Between blocks it reads
 * a one-byte length (in 16-byte units) and a metadata region of that length; the region,
 * without its trailing zero padding, goes to the output's metadata track instead of the reader.
 */
public final class BlockPrefixedSource implements DataSource {

    public final DataSource upstream;

    public final int blockSize;

    public final MetadataLoadable output;

    /**
     * Reused buffer for the length byte read between blocks.
     */
    public final byte[] oneByte;

    /** Bytes left in the current block. */
    public int remaining;

    public BlockPrefixedSource(DataSource upstream, int blockSize, MetadataLoadable output) {
        Assertions.checkArgument(blockSize > 0);
        this.upstream = upstream;
        this.blockSize = blockSize;
        this.output = output;
        this.oneByte = new byte[1];
        // Starting at blockSize means the stream opens with data, not a length byte.
        this.remaining = blockSize;
    }

    @Override
    public long open(DataSpec dataSpec) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int read(byte[] buffer, int offset, int len) throws IOException {
        if (remaining == 0) {
            if (upstream.read(oneByte, 0, 1) == -1) {
                return -1;
            }

            // The length is counted in 16-byte units. The 0xFF mask keeps it unsigned: 0x03 gives
            // 48 bytes, and 0x80 gives 2048 rather than a negative count.
            int metadataLength = (oneByte[0] & 0xFF) << 4;
            if (metadataLength != 0) {
                byte[] region = new byte[metadataLength];
                // Upstream reads may return fewer bytes than asked, so the loop repeats until the
                // region is full. End of stream partway through returns -1 and drops the partial
                // region.
                for (int got = 0, need = metadataLength; need > 0; ) {
                    int r = upstream.read(region, got, need);
                    if (r == -1) return -1;
                    got += r;
                    need -= r;
                }
                // Strip trailing zero padding, then hand the rest over as one metadata sample.
                int end = metadataLength;
                while (end > 0 && region[end - 1] == 0) {
                    end--;
                }
                if (end > 0) {
                    ParsableByteArray data = new ParsableByteArray(region, end);
                    MetadataLoadable target = this.output;
                    // The first sample is stamped at startTimeUs. Later ones use the larger of the
                    // largest queued timestamp and startTimeUs, so metadata is never stamped
                    // earlier than the queued samples.
                    long timeUs = !target.metadataSeen
                            ? target.startTimeUs
                            : Math.max(target.period.largestQueuedTimestampUs(true), target.startTimeUs);
                    int size = data.bytesLeft();
                    TrackOutput sink = target.metadataOutput;
                    sink.sampleData(data, size);
                    sink.sampleMetadata(timeUs, C.BUFFER_FLAG_KEY_FRAME, size, 0, null);
                    target.metadataSeen = true;
                }
            }
            // A new block starts even when the region was empty or all zeros.
            remaining = blockSize;
        }
        // A read never crosses a block boundary: with 10 bytes left and len 100, at most 10 are
        // read.
        int read = upstream.read(buffer, offset, Math.min(remaining, len));
        if (read != -1) {
            remaining -= read;
        }
        return read;
    }

    @Override
    public Map getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        Objects.requireNonNull(transferListener);
        upstream.addTransferListener(transferListener);
    }

}
