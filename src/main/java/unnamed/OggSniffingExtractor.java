/*
 * Recognises an Ogg stream's codec from its first page, then drives the chosen StreamReader
 * through a small phase machine. Both sniff and read call sniffHeader, which peeks at the first
 * page and installs a FLAC, Vorbis or Opus StreamReader. read hands the track output to that
 * reader once, then advances by phase: 0 consumes setup headers and picks a seeker, 1 skips bytes,
 * 2 reads packets and emits samples, and 3 reports the end of input. seek resets the shared
 * OggPacket and moves the reader back to phase 2 with a new target. read returns 0 to continue,
 * 1 after setting a new input position, and -1 at the end.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.ParserException;
import androidx.media3.common.util.ParsableByteArray;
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
        // Clearing the page header, the buffer and the segment index makes the next populate start on
        // a fresh page at the new position.
        StreamReader streamReader = this.streamReader;
        if (streamReader != null) {
            OggPacket oggPacket = streamReader.oggPacket;
            OggPageHeader oggPageHeader = oggPacket.header;
            oggPageHeader.type = 0;
            oggPageHeader.granule = 0L;
            oggPageHeader.sequence = 0;
            oggPageHeader.headerSize = 0;
            oggPageHeader.bodySize = 0;
            oggPacket.buffer.reset(0);
            oggPacket.currentSegmentIndex = -1;
            oggPacket.populated = false;
            // Position 0 restarts the reader; the seek map is rebuilt only if it was never
            // published.
            if (position == 0) {
                streamReader.resetState(!streamReader.seekMapSet);
            } else if (streamReader.phase != 0) {
                // Converts the target time to a granule position: sampleRate 48000 and timeUs
                // 2,000,000 give 96000. It is kept in targetGranule so that read drops packets before
                // it.
                long targetGranule = streamReader.targetGranule = streamReader.sampleRate * timeUs / C.MICROS_PER_SECOND;
                OggSeeker oggSeeker = streamReader.seeker;
                oggSeeker.setStartPosition(targetGranule);
                // Phase 2 makes read ask the seeker for the next position toward the target.
                streamReader.phase = 2;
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
            TrackOutput trackOutput = this.output.track(0, C.TRACK_TYPE_AUDIO);
            this.output.endTracks();
            StreamReader streamReader = this.streamReader;
            streamReader.extractorOutput = this.output;
            streamReader.trackOutput = trackOutput;
            streamReader.resetState(true);
            this.streamReaderReady = true;
        }
        StreamReader reader = this.streamReader;
        OggPacket oggPacket = reader.oggPacket;
        ParsableByteArray byteReader = oggPacket.buffer;
        TrackOutput trackOutput = reader.trackOutput;
        byte phase = reader.phase;
        if (phase == 0) {
            // Read pages until all setup headers have been consumed.
            while (true) {
                DefaultExtractorInput streamInput = (DefaultExtractorInput) extractorInput;
                // A missing page during setup ends the stream, and phase 3 makes later calls
                // return RESULT_END_OF_INPUT too.
                if (!oggPacket.populate(streamInput)) {
                    reader.phase = 3;
                    return RESULT_END_OF_INPUT;
                }
                long inputPosition = streamInput.getPosition();
                long payloadStart = reader.payloadStartPosition;
                // Counts the bytes of the page just read beyond the reader's last position. While
                // this is positive, phase 2 reuses this page instead of reading another.
                reader.remainingBytes = inputPosition - payloadStart;
                // readSetupHeaders returns true while more headers are expected; only then does
                // the reader position move past the page.
                if (!reader.readSetupHeaders(byteReader, payloadStart, reader.setup)) {
                    break;
                }
                reader.payloadStartPosition = ((DefaultExtractorInput) extractorInput).getPosition();
            }
            Format format = (Format) reader.setup.format;
            reader.sampleRate = format.sampleRate;
            // The format is sent to the track only once, even if setup runs again after a reset.
            if (!reader.formatSet) {
                trackOutput.format(format);
                reader.formatSet = true;
            }
            // A seeker from the setup headers wins. Otherwise an unknown length (-1) gets a
            // UnseekableOggSeeker, and a known length gets an OggPageSeeker built from the current
            // position and the last page read, with header type bit 4 marking that page as the
            // last one.
            OggSeeker setupSeeker = (OggSeeker) reader.setup.seeker;
            if (setupSeeker != null) {
                reader.seeker = setupSeeker;
            } else {
                long length = ((DefaultExtractorInput) extractorInput).getLength();
                if (length == C.LENGTH_UNSET) {
                    reader.seeker = new UnseekableOggSeeker();
                } else {
                    OggPageHeader oggPageHeader = oggPacket.header;
                    boolean lastPage = (oggPageHeader.type & 4) != 0;
                    reader.seeker = new OggPageSeeker(reader, reader.payloadStartPosition, length, oggPageHeader.headerSize + oggPageHeader.bodySize, oggPageHeader.granule, lastPage);
                }
            }
            reader.phase = 2;
            // Grow the buffer to hold the largest possible page payload (255 * 255 bytes).
            byte[] data = byteReader.getData();
            if (data.length != 65025) {
                byteReader.reset(Arrays.copyOf(data, Math.max(65025, byteReader.limit())), byteReader.limit());
            }
            return RESULT_CONTINUE;
        } else if (phase != 1) {
            if (phase != 2) {
                if (phase != 3) {
                    // Any phase outside 0 to 3 goes to StaticFunction.fail.
                    StaticFunction.fail();
                    return RESULT_CONTINUE;
                }
                return RESULT_END_OF_INPUT;
            }
            OggSeeker oggSeeker = reader.seeker;
            DefaultExtractorInput streamInput = (DefaultExtractorInput) extractorInput;
            // A non-negative result is a position the input must move to, which is signalled by
            // returning RESULT_SEEK.
            long nextPosition = oggSeeker.readNextPosition(streamInput);
            if (nextPosition >= 0) {
                positionHolder.position = nextPosition;
                return RESULT_SEEK;
            }
            // Values below -1 encode a granule to skip to, so -7 becomes skipTo(5). Exactly -1
            // means reading carries on.
            if (nextPosition < -1) {
                reader.skipTo(-(nextPosition + 2));
            }
            // The seek map and duration are published once, after the seeker has had its first
            // chance to request a position.
            if (!reader.seekMapSet) {
                SeekMap seekMap = reader.seeker.createSeekMap();
                reader.extractorOutput.seekMap(seekMap);
                trackOutput.durationUs(seekMap.getDurationUs());
                reader.seekMapSet = true;
            }
            // A positive remainingBytes means the page read during setup still holds unread
            // payload, so no new page is read.
            if (reader.remainingBytes <= 0 && !oggPacket.populate(streamInput)) {
                reader.phase = 3;
                return RESULT_END_OF_INPUT;
            }
            reader.remainingBytes = 0;
            long packetGranules = reader.readPacket(byteReader);
            if (packetGranules >= 0) {
                long granuleCount = reader.granuleCount;
                // Only the packet that reaches the target granule is emitted, and setting
                // targetGranule to -1 then lets later packets through. Its time comes from the count
                // before the packet: 96000 granules at 48000 Hz give 2,000,000 µs.
                if (granuleCount + packetGranules >= reader.targetGranule) {
                    long sampleTimeUs = granuleCount * C.MICROS_PER_SECOND / reader.sampleRate;
                    trackOutput.sampleData(byteReader, byteReader.limit());
                    trackOutput.sampleMetadata(sampleTimeUs, C.BUFFER_FLAG_KEY_FRAME, byteReader.limit(), 0, null);
                    reader.targetGranule = -1;
                }
            }
            reader.granuleCount += packetGranules;
            return RESULT_CONTINUE;
        } else {
            // Phase 1 skips forward to the reader's payloadStartPosition, cast to an int, then returns to
            // packet reading.
            int skipPosition = (int) reader.payloadStartPosition;
            ((DefaultExtractorInput) extractorInput).skipFully(skipPosition, false);
            reader.phase = 2;
            return RESULT_CONTINUE;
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
            int peekLength = Math.min(oggPageHeader.bodySize, 8);
            ParsableByteArray byteReader = new ParsableByteArray(peekLength);
            streamInput.peekFully(byteReader.getData(), 0, peekLength, false);
            byteReader.setPosition(0);
            // 0x7F followed by "FLAC"
            if (byteReader.bytesLeft() >= 5 && byteReader.readUnsignedByte() == 127 && byteReader.readUnsignedInt() == 1179402563L) {
                this.streamReader = new FlacReader();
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
                this.streamReader = new VorbisReader();
            } else {
                byteReader.setPosition(0);
                if (!OpusReader.matchesHeader(byteReader, OpusReader.HEADER)) {
                    return false;
                }
                this.streamReader = new OpusReader();
            }
            return true;
        }
        return false;
    }
}
