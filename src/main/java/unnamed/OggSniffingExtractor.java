/*
 * Recognises an Ogg stream's codec from its first page, then drives the chosen StreamReader
 * through a small phase machine. Both sniff and read call sniffHeader, which peeks at the first
 * page and installs a FLAC, Vorbis or Opus StreamReader. read hands the track output to that
 * reader once, then advances by phase: 0 consumes setup headers and picks a seeker, 1 skips bytes,
 * 2 reads packets and emits samples, and 3 reports the end of input. seek resets the shared
 * OggPageState and moves the reader back to phase 2 with a new target. read returns 0 to continue,
 * 1 after setting a new input position, and -1 at the end.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.ParserException;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.VorbisUtil;
import java.io.IOException;
import java.util.Arrays;

public final class OggSniffingExtractor implements Extractor {
    /**
     * Receives the track and the seek map. It is set by init, which must run before read.
     */
    public ExtractorOutput output;

    /**
     * Null until sniffHeader matches a codec; seek does nothing while it is null.
     */
    public StreamReader streamReader;

    /**
     * Set once the track has been created and handed to the reader, so this setup runs only on the
     * first read.
     */
    public boolean streamReaderReady;

    @Override
    public final boolean sniff(ExtractorInput extractorInput) throws IOException {
        try {
            // A malformed page raised as ParserException means "not this format", not an error.
            return sniffHeader((DefaultExtractorInput) extractorInput);
        } catch (ParserException e) {
            return false;
        }
    }

    @Override
    public final void init(ExtractorOutput extractorOutput) {
        this.output = extractorOutput;
    }

    @Override
    public final void seek(long position, long timeUs) {
        // Clearing the page header, the buffer and the page index makes the next readPage start on
        // a fresh page at the new position.
        StreamReader streamReader = this.streamReader;
        if (streamReader != null) {
            OggPageState oggPageState = streamReader.state;
            OggPageHeader oggPageHeader = oggPageState.header;
            oggPageHeader.type = 0;
            oggPageHeader.granule = 0L;
            oggPageHeader.sequence = 0;
            oggPageHeader.headerSize = 0;
            oggPageHeader.bodySize = 0;
            oggPageState.buffer.reset(0);
            oggPageState.pageIndex = -1;
            oggPageState.started = false;
            // Position 0 restarts the reader; the seek map is rebuilt only if it was never
            // published.
            if (position == 0) {
                streamReader.resetState(!streamReader.seekMapSet);
            } else if (streamReader.phase != 0) {
                // Converts the target time to a granule position: sampleRate 48000 and timeUs
                // 2,000,000 give 96000. It is kept in endTimeUs so that read drops packets before
                // it.
                long targetGranule = streamReader.endTimeUs = streamReader.sampleRate * timeUs / 1000000L;
                OggSeeker oggSeeker = streamReader.seeker;
                String tag = Util.DEVICE_DEBUG_INFO;
                oggSeeker.setStartPosition(targetGranule);
                // Phase 2 makes read ask the seeker for the next position toward the target.
                streamReader.phase = (byte) 2;
            }
        }
    }

    @Override
    public final void release() {
    }

    @Override
    public final int read(ExtractorInput extractorInput, PositionHolder positionHolder) throws IOException {
        if (this.streamReader == null) {
            DefaultExtractorInput streamInput = (DefaultExtractorInput) extractorInput;
            if (!sniffHeader(streamInput)) {
                throw ParserException.createForMalformedContainer("Failed to determine bitstream type", null);
            }
            // Rewinds the peek position so the bytes peeked while sniffing are read again.
            streamInput.resetPeekPosition();
        }
        if (!this.streamReaderReady) {
            // A single track is created and declared complete before the reader is given the
            // outputs.
            TrackOutput trackOutput = this.output.track(0, 1);
            this.output.endTracks();
            StreamReader streamReader = this.streamReader;
            streamReader.extractorOutput = this.output;
            streamReader.trackOutput = trackOutput;
            streamReader.resetState(true);
            this.streamReaderReady = true;
        }
        StreamReader streamReader2 = this.streamReader;
        OggPageState oggPageState = streamReader2.state;
        ParsableByteArray byteReader = oggPageState.buffer;
        TrackOutput trackOutput2 = streamReader2.trackOutput;
        String tag = Util.DEVICE_DEBUG_INFO;
        byte phase = streamReader2.phase;
        if (phase == 0) {
            // Read pages until all setup headers have been consumed.
            while (true) {
                DefaultExtractorInput streamInput = (DefaultExtractorInput) extractorInput;
                // A missing page during setup ends the stream, and phase 3 makes later calls
                // return -1 too.
                if (!oggPageState.readPage(streamInput)) {
                    streamReader2.phase = (byte) 3;
                    return -1;
                }
                long inputPosition = streamInput.getPosition();
                long payloadStart = streamReader2.position;
                // Counts the bytes of the page just read beyond the reader's last position. While
                // this is positive, phase 2 reuses this page instead of reading another.
                streamReader2.remainingBytes = inputPosition - payloadStart;
                // readSetupHeaders returns true while more headers are expected; only then does
                // the reader position move past the page.
                if (!streamReader2.readSetupHeaders(byteReader, payloadStart, streamReader2.setup)) {
                    break;
                }
                streamReader2.position = ((DefaultExtractorInput) extractorInput).getPosition();
            }
            Format format = (Format) streamReader2.setup.format;
            streamReader2.sampleRate = format.sampleRate;
            // The format is sent to the track only once, even if setup runs again after a reset.
            if (!streamReader2.formatSet) {
                trackOutput2.format(format);
                streamReader2.formatSet = true;
            }
            // A seeker from the setup headers wins. Otherwise an unknown length (-1) gets a
            // UnseekableOggSeeker, and a known length gets an OggPageSeeker built from the current
            // position and the last page read, with header type bit 4 marking that page as the
            // last one.
            OggSeeker allocationNode = (OggSeeker) streamReader2.setup.seeker;
            if (allocationNode != null) {
                streamReader2.seeker = allocationNode;
            } else {
                long length = ((DefaultExtractorInput) extractorInput).getLength();
                if (length == -1) {
                    streamReader2.seeker = new UnseekableOggSeeker();
                } else {
                    OggPageHeader oggPageHeader = oggPageState.header;
                    boolean lastPage = (oggPageHeader.type & 4) != 0;
                    streamReader2.seeker = new OggPageSeeker(streamReader2, streamReader2.position, length, oggPageHeader.headerSize + oggPageHeader.bodySize, oggPageHeader.granule, lastPage);
                }
            }
            streamReader2.phase = (byte) 2;
            // Grow the buffer to hold the largest possible page payload (255 * 255 bytes).
            byte[] data = byteReader.getData();
            if (data.length != 65025) {
                byteReader.reset(Arrays.copyOf(data, Math.max(65025, byteReader.limit())), byteReader.limit());
            }
            return 0;
        } else if (phase != 1) {
            if (phase != 2) {
                if (phase != 3) {
                    // Any phase outside 0 to 3 goes to StaticFunction.fail.
                    StaticFunction.fail();
                    return 0;
                }
                return -1;
            }
            OggSeeker oggSeeker = streamReader2.seeker;
            DefaultExtractorInput streamInput = (DefaultExtractorInput) extractorInput;
            // A non-negative result is a position the input must move to, which is signalled by
            // returning 1.
            long nextPosition = oggSeeker.readNextPosition(streamInput);
            if (nextPosition >= 0) {
                positionHolder.position = nextPosition;
                return 1;
            }
            // Values below -1 encode a granule to skip to, so -7 becomes skipTo(5). Exactly -1
            // means reading carries on.
            if (nextPosition < -1) {
                streamReader2.skipTo(-(nextPosition + 2));
            }
            // The seek map and duration are published once, after the seeker has had its first
            // chance to request a position.
            if (!streamReader2.seekMapSet) {
                SeekMap createSeekMap = streamReader2.seeker.createSeekMap();
                streamReader2.extractorOutput.seekMap(createSeekMap);
                trackOutput2.durationUs(createSeekMap.getDurationUs());
                streamReader2.seekMapSet = true;
            }
            // A positive remainingBytes means the page read during setup still holds unread
            // payload, so no new page is read.
            if (streamReader2.remainingBytes <= 0 && !oggPageState.readPage(streamInput)) {
                streamReader2.phase = (byte) 3;
                return -1;
            }
            streamReader2.remainingBytes = 0;
            long readPacket = streamReader2.readPacket(byteReader);
            if (readPacket >= 0) {
                long granuleCount = streamReader2.granuleCount;
                // Only the packet that reaches the target granule is emitted, and setting
                // endTimeUs to -1 then lets later packets through. Its time comes from the count
                // before the packet: 96000 granules at 48000 Hz give 2,000,000 µs.
                if (granuleCount + readPacket >= streamReader2.endTimeUs) {
                    long sampleTimeUs = granuleCount * 1000000L / streamReader2.sampleRate;
                    trackOutput2.sampleData(byteReader, byteReader.limit());
                    trackOutput2.sampleMetadata(sampleTimeUs, 1, byteReader.limit(), 0, null);
                    streamReader2.endTimeUs = -1;
                }
            }
            streamReader2.granuleCount += readPacket;
            return 0;
        } else {
            // Phase 1 skips forward to the reader's position, cast to an int, then returns to
            // packet reading.
            int skipPosition = (int) streamReader2.position;
            ((DefaultExtractorInput) extractorInput).skipFully(skipPosition, false);
            streamReader2.phase = (byte) 2;
            return 0;
        }
    }

    /**
     * Peeks at the first page without consuming input and installs the matching reader. It returns
     * false if the page cannot be read, if the page is not marked as the first of a stream (header
     * type bit 2), or if no codec matches. FLAC is tried first, then Vorbis, then Opus, and the
     * peeked bytes are rewound between tests.
     */
    public final boolean sniffHeader(DefaultExtractorInput streamInput) throws IOException {
        boolean matched;
        OggPageHeader oggPageHeader = new OggPageHeader();
        if (oggPageHeader.readHeader(streamInput, true) && (oggPageHeader.type & 2) == 2) {
            // At most 8 body bytes are peeked, fewer if the page body is shorter.
            int min = Math.min(oggPageHeader.bodySize, 8);
            ParsableByteArray byteReader = new ParsableByteArray(min);
            streamInput.peekFully(byteReader.getData(), 0, min, false);
            byteReader.setPosition(0);
            // 0x7F followed by "FLAC"
            if (byteReader.bytesLeft() >= 5 && byteReader.readUnsignedByte() == 127 && byteReader.readUnsignedInt() == 1179402563L) {
                this.streamReader = new FlacExtractor();
                return true;
            }
            byteReader.setPosition(0);
            try {
                // A ParserException from the Vorbis check counts as no match, so the Opus check
                // still runs.
                matched = VorbisUtil.verifyVorbisHeaderCapturePattern(1, byteReader, true);
            } catch (ParserException e) {
                matched = false;
            }
            if (matched) {
                this.streamReader = new VorbisExtractor();
            } else {
                byteReader.setPosition(0);
                if (!OpusExtractor.matchesHeader(byteReader, OpusExtractor.HEADER)) {
                    return false;
                }
                this.streamReader = new OpusExtractor();
            }
            return true;
        }
        return false;
    }
}
