/*
 * Extracts a single-track format that is recognised by an int magic value at its start and is
 * otherwise passed through whole. init creates the one track with the given MIME type and an
 * unseekable seek map, then enters the reading state. read streams input into the track in chunks
 * of up to 1024 bytes, and at end of input it emits one sample covering every byte read. State 1
 * means reading and 2 means finished; any other value reaches reportIllegalState.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;
import java.io.IOException;

public final class SniffingExtractor implements Extractor {
    public final int magic;
    public final int headerSize;
    public final String mimeType;
    public byte state;
    public int sampleSize;
    public ExtractorOutput output;
    public TrackOutput trackOutput;

    public SniffingExtractor(String mimeType, int magic, int headerSize) {
        this.magic = magic;
        this.headerSize = headerSize;
        this.mimeType = mimeType;
    }

    @Override
    public final void init(ExtractorOutput output) {
        this.output = output;
        TrackOutput trackOutput = output.track(1024, C.TRACK_TYPE_IMAGE);
        this.trackOutput = trackOutput;
        Format.Builder format = new Format.Builder();
        format.setContainerMimeType(MimeTypes.normalizeMimeType(mimeType));
        format.setSampleMimeType(MimeTypes.normalizeMimeType(mimeType));
        trackOutput.format(format.build());
        this.output.endTracks();
        this.output.seekMap(new SeekMap.Unseekable(C.TIME_UNSET));
        // Before init the state is 0, so a read at that point takes the illegal-state branch.
        this.state = 1;
    }

    @Override
    public final void seek(long position, long timeUs) {
        // A seek to position 0 always restarts the single sample and drops the bytes counted so
        // far. Any seek while reading does the same. After finishing (state 2), a seek to a
        // nonzero position is ignored and reading stays over.
        if (position != 0 && this.state != 1) {
            return;
        }
        this.state = 1;
        this.sampleSize = 0;
    }

    @Override
    public final void release() {
    }

    @Override
    public final int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        int bytesRead;
        byte state = this.state;
        if (state == 1) {
            bytesRead = this.trackOutput.sampleData(input, 1024, true);
            // The end of input turns everything gathered so far into the sample.
            if (bytesRead == C.RESULT_END_OF_INPUT) {
                this.state = 2;
                // The whole stream becomes one sample at time 0 whose size is the running total.
                // For example, reads of 1024, 1024 and 300 bytes give one sample of 2348 bytes.
                this.trackOutput.sampleMetadata(0, C.BUFFER_FLAG_KEY_FRAME, this.sampleSize, 0, null);
                this.sampleSize = 0;
                // Continuing rather than ending lets the caller read again, and that call then
                // ends from state 2.
                return RESULT_CONTINUE;
            }
            this.sampleSize += bytesRead;
        } else if (state == 2) {
            return RESULT_END_OF_INPUT;
        } else {
            StaticFunction.reportIllegalState();
            return RESULT_CONTINUE;
        }
        return RESULT_CONTINUE;
    }

    @Override
    public final boolean sniff(ExtractorInput input) throws IOException {
        boolean valid;
        int magic = this.magic;
        int headerSize = this.headerSize;
        if (magic == -1 || headerSize == -1) {
            valid = false;
        } else {
            valid = true;
        }
        // Sniffing requires both a magic value and a header size. If either is -1, the state check
        // fails.
        Assertions.checkState(valid);
        ParsableByteArray data = new ParsableByteArray(headerSize);
        DefaultExtractorInput streamInput = (DefaultExtractorInput) input;
        byte[] bytes = data.getData();
        // Peeks headerSize bytes from the start of the input; the unsigned short read from the front
        // of that buffer must equal magic.
        streamInput.peekFully(bytes, 0, headerSize, false);
        if (data.readUnsignedShort() == magic) {
            return true;
        }
        return false;
    }
}
