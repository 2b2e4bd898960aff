/*
 * Decodes one 32-bit MPEG audio frame header: parseHeader validates the sync, version, layer,
 * bitrate and sample-rate bits, then fills the fields from MpegAudioTables. Every rejection
 * happens before the first field write, so a false return leaves earlier values untouched.
 */
package unnamed;

public final class FrameHeader {
    public int version;
    public String mimeType;
    public int bitrate;
    public int sampleRate;
    public byte channels;
    public int frameSize;
    public int samplesPerFrame;

    /**
     * Verifies the sync word and populates all header fields.
     * All header state is mutated directly on `this`.
     */
    public final boolean parseHeader(int header) {
        // Sync word check (11 bits)
        if ((header & -2097152) != -2097152) return false;
        
        // Version bits (2)
        int version = (header >>> 19) & 3;
        // Version 1 is refused; 3 uses the full rates, while 2 and 0 use reduced ones.
        if (version == 1) return false;
        
        // Layer bits
        int layerVal = (header >>> 17) & 3;
        if (layerVal == 0) return false;
        
        // Bitrate index
        int bitrateIdx = (header >>> 12) & 15;
        if (bitrateIdx == 0 || bitrateIdx == 15) return false;
        
        // Samplerate index
        int sampleRateIdx = (header >>> 10) & 3;
        if (sampleRateIdx == 3) return false;
        
        this.version = version; // write version field
        // layerVal 3 maps to index 0 and layerVal 1 to index 2.
        this.mimeType = MpegAudioTables.layers[3 - layerVal]; // write MIME type field
        
        int tableRate = MpegAudioTables.sampleRates[sampleRateIdx];
        // A table rate of 48000 would become 24000 when version is 2 and 12000 when version is 0.
        this.sampleRate = (version == 2) ? tableRate / 2 : (version == 0) ? tableRate / 4 : tableRate;
        
        int padding = (header >>> 9) & 1;
        switch (layerVal) {
            case 1: this.samplesPerFrame = (version == 3) ? 1152 : 576; break;
            case 2: this.samplesPerFrame = 1152; break;
            case 3: this.samplesPerFrame = 384; break;
            // Unreachable, since the two-bit layerVal was already checked non-zero.
            default: throw new IllegalArgumentException();
        }
        
        if (layerVal == 3) {
            // bitrateIdx - 1 always falls in 0..13 because indices 0 and 15 were refused.
            int rate = (version == 3) ? MpegAudioTables.bitratesV1Layer1[bitrateIdx - 1] : MpegAudioTables.bitratesV2Layer1[bitrateIdx - 1];
            this.bitrate = rate;
            // Computed in four-byte slots: a quotient of 26 plus padding 1 gives 27 slots, which
            // is 108 bytes.
            int size = (12 * rate / this.sampleRate + padding) << 2;
            this.frameSize = size;
        } else {
            int rate;
            if (version == 3) {
                rate = (layerVal == 2) ? MpegAudioTables.bitratesV1Layer2[bitrateIdx - 1] : MpegAudioTables.bitratesV1Layer3[bitrateIdx - 1];
                this.bitrate = rate;
                this.frameSize = 144 * rate / this.sampleRate + padding;
            } else {
                rate = MpegAudioTables.bitratesV2Layer23[bitrateIdx - 1];
                this.bitrate = rate;
                // 72 is half of 144 because these frames hold 576 samples, not 1152.
                this.frameSize = (layerVal == 1 ? 72 : 144) * rate / this.sampleRate + padding;
            }
        }
        
        int channelMode = (header >> 6) & 3;
        // Only mode 3 is single-channel; the mask makes the signed shift harmless.
        this.channels = (channelMode == 3) ? (byte) 1 : (byte) 2; // write channels field
        return true;
    }
}
