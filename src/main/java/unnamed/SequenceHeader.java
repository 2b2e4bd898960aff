/*
 * Parses an AV1 sequence header from an Obu of type OBU_SEQUENCE_HEADER, reading it front to back
 * with a ParsableBitArray and keeping only eight values: the profile, the reduced-still-picture
 * flag, the order hint bits and five booleans. Most fields are read only to advance past them, so
 * every read and skip must stay in stream order. The constructor is the whole parser, and the
 * object cannot change afterwards.
 */
package unnamed;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.container.ObuParser;
import androidx.media3.container.ObuParser.Obu;
import java.nio.ByteBuffer;

public final class SequenceHeader {
    public final int seqProfile;
    public final boolean reducedStillPictureHeader;
    public final int orderHintBits;
    public final boolean seqForceScreenContentTools;
    public final boolean seqForceIntegerMv;
    public final boolean decoderModelInfoPresentFlag;
    public final boolean initialDisplayDelayPresentFlag;
    public final boolean frameIdNumbersPresentFlag;

    public SequenceHeader(Obu obu) {
        int type = obu.type;
        ByteBuffer payload = obu.payload;

        // Only sequence header payloads are accepted; any other type fails this check before
        // anything is read.
        Assertions.checkArgument(type == ObuParser.OBU_SEQUENCE_HEADER);

        int size = payload.remaining();
        byte[] bytes = new byte[size];
        // Reading through a read-only duplicate copies the remaining bytes without moving the
        // position of the caller's buffer.
        payload.asReadOnlyBuffer().get(bytes);
        ParsableBitArray reader = new ParsableBitArray(bytes, size);

        // Profile (3 bits)
        this.seqProfile = reader.readBits(3);
        
        reader.skipBit();
        boolean reduced = reader.readBit();
        this.reducedStillPictureHeader = reduced;

        int orderHintBitsLocal;
        boolean screenContentToolsLocal;
        boolean integerMvLocal;
        boolean decoderModelLocal;
        boolean initialDisplayDelayLocal;
        boolean frameIdLocal;

        // With the reduced header flag set, five bits are consumed and discarded, and the whole
        // per-operating-point block below is absent.
        if (reduced) {
            reader.readBits(5);
            decoderModelLocal = false;
            initialDisplayDelayLocal = false;
        } else {
            decoderModelLocal = reader.readBit();
            if (decoderModelLocal) {
                reader.skipBits(64);
                if (reader.readBit()) {
                    // Count leading zero bits, then skip that many bits
                    int leadingZeros = 0;
                    // Counts zero bits until a one bit; a run of 3 zeros then skips 3 more bits,
                    // while a run of 32 or more skips nothing further.
                    while (!reader.readBit()) {
                        leadingZeros++;
                    }
                    if (leadingZeros < 32) {
                        reader.skipBits(leadingZeros);
                    }
                }
                decoderModelLocal = reader.readBit();
                if (decoderModelLocal) {
                    reader.skipBits(47);
                }
            }

            initialDisplayDelayLocal = reader.readBit();

            int count = reader.readBits(5);
            // The 5-bit count is one less than the number of entries: 0 means one entry and 31
            // means 32.
            for (int i = 0; i <= count; i++) {
                reader.skipBits(12);
                
                if (i == 0) {
                    int seqLevelIdx = reader.readBits(5);
                    if (seqLevelIdx > 7) {
                        reader.readBit();
                    }
                } else {
                    int seqLevelIdx = reader.readBits(5);
                    if (seqLevelIdx > 7) {
                        reader.skipBit();
                    }
                }
                
                if (decoderModelLocal) {
                    reader.skipBit();
                }
                if (initialDisplayDelayLocal) {
                    if (reader.readBit()) {
                        if (i == 0) {
                            reader.readBits(4);
                        } else {
                            reader.skipBits(4);
                        }
                    }
                }
            }
        }
        this.decoderModelInfoPresentFlag = decoderModelLocal;
        this.initialDisplayDelayPresentFlag = initialDisplayDelayLocal;

        int frameWidthBitsMinus1 = reader.readBits(4);
        int frameHeightBitsMinus1 = reader.readBits(4);
        // Each 4-bit value gives a field width minus one, so a value of 5 skips 6 bits.
        reader.skipBits(frameWidthBitsMinus1 + 1);
        reader.skipBits(frameHeightBitsMinus1 + 1);

        if (this.reducedStillPictureHeader) {
            frameIdLocal = false;
        } else {
            frameIdLocal = reader.readBit();
        }
        this.frameIdNumbersPresentFlag = frameIdLocal;

        if (frameIdLocal) {
            reader.skipBits(4);
            reader.skipBits(3);
        }

        reader.skipBits(3);

        if (this.reducedStillPictureHeader) {
            integerMvLocal = true;
            screenContentToolsLocal = true;
            orderHintBitsLocal = 0;
        } else {
            reader.skipBits(4);
            boolean enableOrderHint = reader.readBit();
            if (enableOrderHint) {
                reader.skipBits(2);
            }

            boolean chooseScreenContentTools = reader.readBit();
            if (chooseScreenContentTools) {
                integerMvLocal = true;
                screenContentToolsLocal = true;
            } else {
                screenContentToolsLocal = reader.readBit();
                integerMvLocal = screenContentToolsLocal;
            }

            // The integer-MV flag ends false only when the screen content flag was true and both
            // of the next two bits are zero; every other path leaves it true.
            if (integerMvLocal) {
                if (reader.readBit()) {
                    integerMvLocal = true;
                } else {
                    integerMvLocal = reader.readBit();
                }
            } else {
                integerMvLocal = true;
            }

            if (enableOrderHint) {
                int orderHintBitsMinus1 = reader.readBits(3);
                // A 3-bit value gives 1 to 8 bits, leaving 0 to mean order hints are not enabled.
                orderHintBitsLocal = orderHintBitsMinus1 + 1;
            } else {
                orderHintBitsLocal = 0;
            }
        }
        this.seqForceScreenContentTools = screenContentToolsLocal;
        this.seqForceIntegerMv = integerMvLocal;
        this.orderHintBits = orderHintBitsLocal;

        reader.skipBits(3);
        boolean highBitdepth = reader.readBit();
        boolean twelveBit = false;
        if (this.seqProfile == 2 && highBitdepth) {
            twelveBit = reader.readBit();
        }
        
        boolean monochrome = false;
        if (this.seqProfile != 1) {
            monochrome = reader.readBit();
        }

        byte colorPrimaries = 0, transferCharacteristics = 0, matrixCoefficients = 0;
        if (reader.readBit()) {
            colorPrimaries = (byte) reader.readBits(8);
            transferCharacteristics = (byte) reader.readBits(8);
            matrixCoefficients = (byte) reader.readBits(8);
        }

        if (monochrome) {
            reader.skipBit();
        } else if (colorPrimaries != 1 || transferCharacteristics != 13 || matrixCoefficients != 0) {
            reader.skipBit();
            boolean subsamplingX = false;
            boolean subsamplingY = true;
            if (this.seqProfile == 0) {
                subsamplingX = true;
            } else if (this.seqProfile == 1) {
                subsamplingY = false;
            } else if (twelveBit) {
                boolean readX = reader.readBit();
                boolean readY = false;
                if (readX) {
                    readY = reader.readBit();
                }
                subsamplingX = readX;
                subsamplingY = readY;
            } else {
                subsamplingY = false;
                subsamplingX = true;
            }
            // Two more bits are read only when both flags end true, for example with profile 0, or
            // with profile 2 when both subsampling bits are set.
            if (subsamplingX && subsamplingY) {
                reader.readBits(2);
            }
        }

        reader.skipBit();
    }
}
