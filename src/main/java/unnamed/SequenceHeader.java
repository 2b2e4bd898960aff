/*
 * Parses a bit-packed configuration record from an Obu of type 1, reading it front to back
 * with a ParsableBitArray and keeping only eight values: format, the default flag, depth and five
 * booleans. Most fields are read only to advance past them, so every read and skip must stay in
 * stream order. The constructor is the whole parser, and the object cannot change afterwards.
 */
package unnamed;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.container.ObuParser.Obu;
import java.nio.ByteBuffer;

public final class ConfigDecoder {
    public final int format;
    public final boolean isDefault;
    public final int depth;
    public final boolean hasSbr;
    public final boolean hasCrc;
    public final boolean hasConfig;
    public final boolean extended;
    public final boolean lowDelay;

    public ConfigDecoder(Obu raw) {
        int type = raw.type;
        ByteBuffer bb = raw.payload;

        // Only payloads of type 1 are accepted; any other type fails this check before anything is
        // read.
        Assertions.checkArgument(type == 1);

        int size = bb.remaining();
        byte[] bytes = new byte[size];
        // Reading through a read-only duplicate copies the remaining bytes without moving the
        // position of the caller's buffer.
        bb.asReadOnlyBuffer().get(bytes);
        ParsableBitArray reader = new ParsableBitArray(bytes, size);

        // Format (3 bits)
        this.format = reader.readBits(3);
        
        reader.skipBit();
        boolean isDef = reader.readBit();
        this.isDefault = isDef;

        int depthLocal;
        boolean sbrLocal;
        boolean crcLocal;
        boolean chCfgLocal;
        boolean extLocal;
        boolean ldLocal;

        // With the default flag set, five bits are consumed and discarded, and the whole per-entry
        // block below is absent.
        if (isDef) {
            reader.readBits(5);
            chCfgLocal = false;
            extLocal = false;
        } else {
            chCfgLocal = reader.readBit();
            if (chCfgLocal) {
                reader.skipBits(64);
                if (reader.readBit()) {
                    // Count leading zero bits, then skip that many bits
                    int k = 0;
                    // Counts zero bits until a one bit; a run of 3 zeros then skips 3 more bits,
                    // while a run of 32 or more skips nothing further.
                    while (!reader.readBit()) {
                        k++;
                    }
                    if (k < 32) {
                        reader.skipBits(k);
                    }
                }
                chCfgLocal = reader.readBit();
                if (chCfgLocal) {
                    reader.skipBits(47);
                }
            }

            extLocal = reader.readBit();

            int count = reader.readBits(5);
            // The 5-bit count is one less than the number of entries: 0 means one entry and 31
            // means 32.
            for (int i = 0; i <= count; i++) {
                reader.skipBits(12);
                
                if (i == 0) {
                    int textType = reader.readBits(5);
                    if (textType > 7) {
                        reader.readBit();
                    }
                } else {
                    int textType = reader.readBits(5);
                    if (textType > 7) {
                        reader.skipBit();
                    }
                }
                
                if (chCfgLocal) {
                    reader.skipBit();
                }
                if (extLocal) {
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
        this.hasConfig = chCfgLocal;
        this.extended = extLocal;

        int sr = reader.readBits(4);
        int chCnt = reader.readBits(4);
        // Each 4-bit value gives a field width minus one, so an sr of 5 skips 6 bits.
        reader.skipBits(sr + 1);
        reader.skipBits(chCnt + 1);

        if (this.isDefault) {
            ldLocal = false;
        } else {
            ldLocal = reader.readBit();
        }
        this.lowDelay = ldLocal;

        if (ldLocal) {
            reader.skipBits(4);
            reader.skipBits(3);
        }

        reader.skipBits(3);

        if (this.isDefault) {
            crcLocal = true;
            sbrLocal = true;
            depthLocal = 0;
        } else {
            reader.skipBits(4);
            boolean hasChcls = reader.readBit();
            if (hasChcls) {
                reader.skipBits(2);
            }

            boolean isChLocal = reader.readBit();
            if (isChLocal) {
                crcLocal = true;
                sbrLocal = true;
            } else {
                sbrLocal = reader.readBit();
                crcLocal = sbrLocal;
            }

            // crc ends false only when the earlier flag was true and both of the next two bits are
            // zero; every other path leaves it true.
            if (crcLocal) {
                if (reader.readBit()) {
                    crcLocal = true;
                } else {
                    crcLocal = reader.readBit();
                }
            } else {
                crcLocal = true;
            }

            if (hasChcls) {
                int chclsNum = reader.readBits(3);
                // A 3-bit value gives a depth of 1 to 8, leaving 0 to mean the chcls block was
                // absent.
                depthLocal = chclsNum + 1;
            } else {
                depthLocal = 0;
            }
        }
        this.hasSbr = sbrLocal;
        this.hasCrc = crcLocal;
        this.depth = depthLocal;

        reader.skipBits(3);
        boolean readMasterID = reader.readBit();
        boolean readMasterIDThree = false;
        if (this.format == 2 && readMasterID) {
            readMasterIDThree = reader.readBit();
        }
        
        boolean isChBl = false;
        if (this.format != 1) {
            isChBl = reader.readBit();
        }

        byte id0 = 0, id1 = 0, id2 = 0;
        if (reader.readBit()) {
            id0 = (byte) reader.readBits(8);
            id1 = (byte) reader.readBits(8);
            id2 = (byte) reader.readBits(8);
        }

        if (isChBl) {
            reader.skipBit();
        } else if (id0 != 1 || id1 != 13 || id2 != 0) {
            reader.skipBit();
            boolean scalable = false;
            boolean ldFinal = true;
            if (this.format == 0) {
                scalable = true;
            } else if (this.format == 1) {
                ldFinal = false;
            } else if (readMasterIDThree) {
                boolean tL = reader.readBit();
                boolean tS = false;
                if (tL) {
                    tS = reader.readBit();
                }
                scalable = tL;
                ldFinal = tS;
            } else {
                ldFinal = false;
                scalable = true;
            }
            // Two more bits are read only when both flags end true, for example with format 0, or
            // with format 2 when tL and tS are both set.
            if (scalable && ldFinal) {
                reader.readBits(2);
            }
        }

        reader.skipBit();
    }
}
