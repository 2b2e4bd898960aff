/*
 * Walks the samples of one track in a fragmented stream, deriving each sample's flags and writing
 * the encryption data that precedes it to a TrackOutput. sampleIndex, runIndex and runSampleIndex
 * move together through advance(). reset() returns them and the shared FragmentState to the start.
 * writeSampleData emits a signal byte, an IV and an optional subsample map, and returns the number
 * of bytes written.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;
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

    public FragmentSampleReader(TrackOutput trackOutput, TrackSampleTable sampleTable, SampleDefaults sampleDefaults, Format dimension) {
        this.output = trackOutput;
        this.fragment = sampleTable;
        this.defaults = sampleDefaults;
        this.format = dimension;
        this.trackState = new FragmentState();
        this.sizeBuffer = new ParsableByteArray();
        this.flagBuffer = new ParsableByteArray(1);
        this.encryptionBuffer = new ParsableByteArray();
        // If ArrayUtil.needsDeferredFormat accepts the mime type, the format is held in drmFormat
        // and not sent yet. Otherwise it goes to the output immediately.
        if (ArrayUtil.needsDeferredFormat(dimension.sampleMimeType)) {
            this.drmFormat = dimension;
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
        // from trackState.syncFlags as 1 or 0. Bit 30 (1073741824) is added whenever
        // getEncryptionBox returns a box.
        int i = !this.encrypted ? this.fragment.flags[this.sampleIndex] : this.trackState.syncFlags[this.sampleIndex] ? 1 : 0;
        return getEncryptionBox() != null ? i | 1073741824 : i;
    }

    public final TrackEncryptionBox getEncryptionBox() {
        if (!this.encrypted) {
            return null;
        }
        FragmentState state = this.trackState;
        SampleDefaults header = state.header;
        String label = Util.DEVICE_DEBUG_INFO;
        int i = header.sampleDescriptionIndex;
        TrackEncryptionBox box = state.encryptionBox;
        // A box in the track state takes precedence over the track's table, which is indexed by
        // sampleDescriptionIndex as is. A box whose encrypted is false counts as no box.
        if (box == null) {
            box = this.fragment.track.getSampleDescriptionEncryptionBox(i);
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
        int i = this.runSampleIndex + 1;
        this.runSampleIndex = i;
        int[] counts = this.trackState.runSampleCounts;
        int i2 = this.runIndex;
        if (i != counts[i2]) {
            return true;
        }
        this.runIndex = i2 + 1;
        this.runSampleIndex = 0;
        return false;
    }

    public final int writeSampleData(int i, int i2) {
        TrackEncryptionBox encryptionBox = getEncryptionBox();
        if (encryptionBox == null) {
            return 0;
        }
        int i3 = encryptionBox.perSampleIvSize;
        FragmentState state = this.trackState;
        ParsableByteArray ivData;
        // A non-zero ivSize reads that many bytes from the state's encryptionData. A zero ivSize
        // uses the box's default IV instead, and its length becomes the IV size.
        if (i3 != 0) {
            ivData = state.encryptionData;
        } else {
            byte[] defaultIv = encryptionBox.defaultInitializationVector;
            String label = Util.DEVICE_DEBUG_INFO;
            int length = defaultIv.length;
            ivData = this.encryptionBuffer;
            ivData.reset(defaultIv, length);
            i3 = defaultIv.length;
        }
        int i4 = this.sampleIndex;
        boolean z = state.hasSubsampleEncryption && state.subsampleFlags[i4];
        boolean z2 = z || i2 != 0;
        ParsableByteArray flags = this.flagBuffer;
        // In the signal byte, bit 7 is set when a subsample map follows, and the low bits hold the
        // IV size.
        flags.getData()[0] = (byte) ((z2 ? 128 : 0) | i3);
        flags.setPosition(0);
        TrackOutput trackOutput = this.output;
        trackOutput.sampleData(flags, 1, 1);
        trackOutput.sampleData(ivData, i3, 1);
        if (!z2) {
            return i3 + 1;
        }
        ParsableByteArray subsampleBuffer = this.sizeBuffer;
        // Without stored subsample data a one-entry map is built. It holds count 1, i2 as the
        // 16-bit big-endian clear bytes and i as a 32-bit big-endian encrypted length. With an
        // 8-byte IV this returns 8 + 9 = 17.
        if (!z) {
            subsampleBuffer.reset(8);
            byte[] bytes = subsampleBuffer.getData();
            bytes[0] = 0;
            bytes[1] = 1;
            bytes[2] = (byte) ((i2 >> 8) & 255);
            bytes[3] = (byte) (i2 & 255);
            bytes[4] = (byte) ((i >> 24) & 255);
            bytes[5] = (byte) ((i >> 16) & 255);
            bytes[6] = (byte) ((i >> 8) & 255);
            bytes[7] = (byte) (i & 255);
            trackOutput.sampleData(subsampleBuffer, 8, 1);
            return i3 + 9;
        }
        ParsableByteArray stored = state.encryptionData;
        int count = stored.readUnsignedShort();
        // Reading the count and stepping back two bytes leaves the map unconsumed. The map is 2
        // count bytes plus 6 bytes per entry, so 3 entries give 20 bytes.
        stored.skipBytes(-2);
        int i5 = (count * 6) + 2;
        if (i2 != 0) {
            subsampleBuffer.reset(i5);
            byte[] bytes2 = subsampleBuffer.getData();
            stored.readBytes(bytes2, 0, i5);
            // i2 is added to the first entry's clear-byte count in a copy, so the stored map
            // itself stays untouched.
            int i6 = ((bytes2[2] & 255) << 8) | (bytes2[3] & 255);
            int i7 = i6 + i2;
            bytes2[2] = (byte) ((i7 >> 8) & 255);
            bytes2[3] = (byte) (i7 & 255);
        } else {
            subsampleBuffer = stored;
        }
        trackOutput.sampleData(subsampleBuffer, i5, 1);
        return i3 + 1 + i5;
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
