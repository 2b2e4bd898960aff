/*
 * Walks the samples of one track in a fragmented stream, deriving each sample's flags and writing
 * the encryption data that precedes it to a TrackOutput. sampleIndex, runIndex and runSampleIndex
 * move together through advance(). reset() returns them and the shared FragmentState to the start.
 * writeSampleData emits a signal byte, an IV and an optional subsample map, and returns the number
 * of bytes written.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.mp4.TrackEncryptionBox;
import androidx.media3.extractor.mp4.TrackSampleTable;

public final class FragmentSampleReader {
    public final TrackOutput output;
    public final FragmentState trackState;
    public TrackSampleTable fragment;
    public SampleDefaults defaults;
    public Format format;
    public final ParsableByteArray sizeBuffer;
    public final ParsableByteArray flagBuffer;
    public final ParsableByteArray encryptionBuffer;
    public Format drmFormat;
    public int sampleIndex;
    public int runIndex;
    public int runSampleIndex;
    public int pendingFlags;
    public boolean encrypted;

    public FragmentSampleReader(TrackOutput trackOutput, TrackSampleTable sampleTable, SampleDefaults sampleDefaults, Format format) {
        this.output = trackOutput;
        this.fragment = sampleTable;
        this.defaults = sampleDefaults;
        this.format = format;
        this.trackState = new FragmentState();
        this.sizeBuffer = new ParsableByteArray();
        this.flagBuffer = new ParsableByteArray(1);
        this.encryptionBuffer = new ParsableByteArray();
        // If DeferredFormatCheck.needsDeferredFormat accepts the mime type, the format is held in drmFormat
        // and not sent yet. Otherwise it goes to the output immediately.
        if (DeferredFormatCheck.needsDeferredFormat(format.sampleMimeType)) {
            this.drmFormat = format;
        }
        this.fragment = sampleTable;
        this.defaults = sampleDefaults;
        if (this.drmFormat == null) {
            trackOutput.format(this.format);
        }
        reset();
    }

    public final int getFlags() {
        // When encrypted is false the flag comes from the fragment's table; otherwise it comes
        // from trackState.syncFlags as 1 or 0. C.BUFFER_FLAG_ENCRYPTED (bit 30) is added whenever
        // getEncryptionBox returns a box.
        int flags = !this.encrypted ? this.fragment.flags[this.sampleIndex] : this.trackState.syncFlags[this.sampleIndex] ? 1 : 0;
        return getEncryptionBox() != null ? flags | C.BUFFER_FLAG_ENCRYPTED : flags;
    }

    public final TrackEncryptionBox getEncryptionBox() {
        if (!this.encrypted) {
            return null;
        }
        FragmentState state = this.trackState;
        SampleDefaults header = state.header;
        int sampleDescriptionIndex = header.sampleDescriptionIndex;
        TrackEncryptionBox box = state.encryptionBox;
        // A box in the track state takes precedence over the track's table, which is indexed by
        // sampleDescriptionIndex as is. A box whose encrypted is false counts as no box.
        if (box == null) {
            box = this.fragment.track.getSampleDescriptionEncryptionBox(sampleDescriptionIndex);
        }
        if (box == null || !box.isEncrypted) {
            return null;
        }
        return box;
    }

    public final boolean advance() {
        this.sampleIndex++;
        if (!this.encrypted) {
            return false;
        }
        // In encrypted mode the run position moves as well, and true means the next sample is in
        // the same run. For example, with runSampleCounts[runIndex] = 2 the first call returns
        // true, and the second moves to the next run and returns false.
        int nextRunSampleIndex = this.runSampleIndex + 1;
        this.runSampleIndex = nextRunSampleIndex;
        int[] counts = this.trackState.runSampleCounts;
        int run = this.runIndex;
        if (nextRunSampleIndex != counts[run]) {
            return true;
        }
        this.runIndex = run + 1;
        this.runSampleIndex = 0;
        return false;
    }

    public final int writeSampleData(int sampleSize, int clearHeaderSize) {
        TrackEncryptionBox encryptionBox = getEncryptionBox();
        if (encryptionBox == null) {
            return 0;
        }
        int ivSize = encryptionBox.perSampleIvSize;
        FragmentState state = this.trackState;
        ParsableByteArray ivData;
        // A non-zero ivSize reads that many bytes from the state's encryptionData. A zero ivSize
        // uses the box's default IV instead, and its length becomes the IV size.
        if (ivSize != 0) {
            ivData = state.encryptionData;
        } else {
            byte[] defaultIv = encryptionBox.defaultInitializationVector;
            int length = defaultIv.length;
            ivData = this.encryptionBuffer;
            ivData.reset(defaultIv, length);
            ivSize = defaultIv.length;
        }
        boolean haveSubsampleEncryptionTable = state.hasSubsampleEncryption && state.subsampleFlags[this.sampleIndex];
        boolean writeSubsampleEncryptionData = haveSubsampleEncryptionTable || clearHeaderSize != 0;
        ParsableByteArray flags = this.flagBuffer;
        // In the signal byte, bit 7 is set when a subsample map follows, and the low bits hold the
        // IV size.
        flags.getData()[0] = (byte) ((writeSubsampleEncryptionData ? 128 : 0) | ivSize);
        flags.setPosition(0);
        TrackOutput trackOutput = this.output;
        trackOutput.sampleData(flags, 1, TrackOutput.SAMPLE_DATA_PART_ENCRYPTION);
        trackOutput.sampleData(ivData, ivSize, TrackOutput.SAMPLE_DATA_PART_ENCRYPTION);
        if (!writeSubsampleEncryptionData) {
            return ivSize + 1;
        }
        ParsableByteArray subsampleBuffer = this.sizeBuffer;
        // Without stored subsample data a one-entry map is built. It holds count 1,
        // clearHeaderSize as the 16-bit big-endian clear bytes and sampleSize as a 32-bit
        // big-endian encrypted length. With an 8-byte IV this returns 8 + 9 = 17.
        if (!haveSubsampleEncryptionTable) {
            subsampleBuffer.reset(8);
            byte[] bytes = subsampleBuffer.getData();
            bytes[0] = 0;
            bytes[1] = 1;
            bytes[2] = (byte) ((clearHeaderSize >> 8) & 255);
            bytes[3] = (byte) (clearHeaderSize & 255);
            bytes[4] = (byte) ((sampleSize >> 24) & 255);
            bytes[5] = (byte) ((sampleSize >> 16) & 255);
            bytes[6] = (byte) ((sampleSize >> 8) & 255);
            bytes[7] = (byte) (sampleSize & 255);
            trackOutput.sampleData(subsampleBuffer, 8, TrackOutput.SAMPLE_DATA_PART_ENCRYPTION);
            return ivSize + 9;
        }
        ParsableByteArray stored = state.encryptionData;
        int count = stored.readUnsignedShort();
        // Reading the count and stepping back two bytes leaves the map unconsumed. The map is 2
        // count bytes plus 6 bytes per entry, so 3 entries give 20 bytes.
        stored.skipBytes(-2);
        int subsampleDataLength = (count * 6) + 2;
        if (clearHeaderSize != 0) {
            subsampleBuffer.reset(subsampleDataLength);
            byte[] subsampleData = subsampleBuffer.getData();
            stored.readBytes(subsampleData, 0, subsampleDataLength);
            // clearHeaderSize is added to the first entry's clear-byte count in a copy, so the
            // stored map itself stays untouched.
            int clearDataSize = ((subsampleData[2] & 255) << 8) | (subsampleData[3] & 255);
            int adjustedClearDataSize = clearDataSize + clearHeaderSize;
            subsampleData[2] = (byte) ((adjustedClearDataSize >> 8) & 255);
            subsampleData[3] = (byte) (adjustedClearDataSize & 255);
        } else {
            subsampleBuffer = stored;
        }
        trackOutput.sampleData(subsampleBuffer, subsampleDataLength, TrackOutput.SAMPLE_DATA_PART_ENCRYPTION);
        return ivSize + 1 + subsampleDataLength;
    }

    public final void reset() {
        FragmentState state = this.trackState;
        state.runCount = 0;
        state.decodeTime = 0L;
        state.decodeTimeSet = false;
        state.hasSubsampleEncryption = false;
        state.encryptionPending = false;
        state.encryptionBox = null;
        this.sampleIndex = 0;
        this.runIndex = 0;
        this.runSampleIndex = 0;
        this.pendingFlags = 0;
        this.encrypted = false;
    }
}
