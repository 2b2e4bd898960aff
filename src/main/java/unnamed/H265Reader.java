/*
 * Splits an H.265 elementary stream into NAL units and turns them into samples and a track format.
 * consume writes each chunk whole to the track output, then scans it for start codes. Bytes
 * between start codes go to feedNalData, and each start code closes the previous unit in
 * outputAccessUnit and opens the next in outputNalUnit. VPS, SPS and PPS units are buffered until
 * all three are complete, which builds the format once, while SEI units are buffered throughout
 * and passed to the SEI processor. init must run before consume or flush, since it creates the
 * output and slice reader they use unchecked.
 */
package unnamed;

import java.util.Collections;

public final class H265Reader implements ElementaryStreamReader {

    /**
     * Passed to findNalStart on every scan and cleared on reset, so whatever it holds survives
     * from one consume call to the next.
     */
    public final boolean[] prefixFlags;
    public final NalUnitBuffer vpsBuffer;
    public final NalUnitBuffer spsBuffer;
    public final NalUnitBuffer ppsBuffer;
    public final ByteReader seiBuffer;
    public final SeiProcessor seiReader;
    public String trackId;
    public TrackOutput output;
    public SliceReader sliceReader;
    /**
     * Time of the current PES packet, set by onTimestamp and stamped onto each NAL unit as it
     * starts.
     */
    public long pesTimeUs;
    /**
     * Once true, the parameter-set buffers stop receiving data and the format is not built again.
     */
    public boolean hasOutputFormat;
    public final NalUnitBuffer seiNalBuffer;
    public final NalUnitBuffer suffixSeiBuffer;
    /**
     * Stream bytes handed to the output so far, including the whole current chunk. It places start
     * codes at absolute positions.
     */
    public long totalBytes;

    public H265Reader(SeiProcessor seiReader) {
        this.seiReader = seiReader;
        this.prefixFlags = new boolean[3];
        // Buffers are keyed by H.265 NAL type: 32 VPS, 33 SPS, 34 PPS, 39 prefix SEI and 40 suffix
        // SEI.
        this.vpsBuffer = new NalUnitBuffer(32);
        this.spsBuffer = new NalUnitBuffer(33);
        this.ppsBuffer = new NalUnitBuffer(34);
        this.seiNalBuffer = new NalUnitBuffer(39);
        this.suffixSeiBuffer = new NalUnitBuffer(40);
        // The same value reset() restores. It stays until onTimestamp supplies a PES time.
        this.pesTimeUs = -9223372036854775807L;
        this.seiBuffer = new ByteReader();
    }

/**
 * Returns parsing to its start state but keeps trackId, output and the slice reader, so no new
 * init is needed. Only the slice flags are cleared, not its positions or times.
 */
@Override
public final void reset() {
    this.totalBytes = 0L;
    this.pesTimeUs = -9223372036854775807L;
    ArrayUtil.clear(this.prefixFlags);
    this.vpsBuffer.clear();
    this.spsBuffer.clear();
    this.ppsBuffer.clear();
    this.seiNalBuffer.clear();
    this.suffixSeiBuffer.clear();
    this.seiReader.bits.reset(0);
    SliceReader sliceReader = this.sliceReader;
    if (sliceReader != null) {
        sliceReader.awaitingSliceHeader = false;
        sliceReader.firstSliceSegment = false;
        sliceReader.prefixStarted = false;
        sliceReader.sliceSeen = false;
        sliceReader.prefixSeen = false;
    }
}

/**
 * Closes the unit in progress as if a type-48 start code sat at the end of the data. Type 48 is at
 * least 32, not 40, and neither a prefix nor an IRAP type, so any open sample is finished without
 * a new one being opened.
 */
@Override
public final void flush() {
    this.output.getClass();
    String tag = MathUtil.tag;
    this.seiReader.bits.reset(0);
    outputAccessUnit(0, 0, this.totalBytes, this.pesTimeUs);
    outputNalUnit(0, 48, this.totalBytes, this.pesTimeUs);
}

/**
 * bytesSeen counts bytes of the current unit fed in earlier calls, so the flag byte 2 past the
 * unit start is found even across chunks. One byte in the first chunk gives bytesSeen 1, and the
 * next chunk at offset 0 is read at index 1.
 */
public final void feedNalData(byte[] data, int offset, int limit) {
    SliceReader sliceReader = this.sliceReader;
    if (sliceReader.awaitingSliceHeader) {
        int bytesSeen = sliceReader.bytesSeen;
        int startCodeOffset = (offset + 2) - bytesSeen;
        if (startCodeOffset < limit) {
            // The top bit of that byte is the first-slice-segment flag of the slice header.
            sliceReader.firstSliceSegment = (data[startCodeOffset] & 128) != 0;
            sliceReader.awaitingSliceHeader = false;
        } else {
            int bytesRemaining = (limit - offset) + bytesSeen;
            sliceReader.bytesSeen = bytesRemaining;
        }
    }
    // Parameter-set buffers are fed only until the format exists.
    if (!this.hasOutputFormat) {
        this.vpsBuffer.appendData(data, offset, limit);
        this.spsBuffer.appendData(data, offset, limit);
        this.ppsBuffer.appendData(data, offset, limit);
    }
    this.seiNalBuffer.appendData(data, offset, limit);
    this.suffixSeiBuffer.appendData(data, offset, limit);
}

/**
 * Closes the unit ending at this start code. A prefix run followed by a first slice only records
 * the IRAP flag. Otherwise, a first slice or a new prefix run finishes the open sample and starts
 * tracking the next.
 */
public final void outputAccessUnit(int bytesWithinPes, int bytesSincePesBoundary, long position, long timeUs) {
    ParsableBitArray seiBits = this.seiReader.bits;
    SliceReader sliceReader = this.sliceReader;
    boolean sliceHadOutputFormat = this.hasOutputFormat;
    if (sliceReader.prefixSeen && sliceReader.firstSliceSegment) {
        sliceReader.lastIrap = sliceReader.irap;
        sliceReader.prefixSeen = false;
    } else if (sliceReader.prefixStarted || sliceReader.firstSliceSegment) {
        if (sliceHadOutputFormat && sliceReader.sliceSeen) {
            // Position 1000, startPosition 850 and 40 bytes past the start code give 40 + 150 =
            // 190.
            int nalLengthInAccessUnit = bytesWithinPes + ((int) (position - sliceReader.startPosition));
            sliceReader.finishSlice(nalLengthInAccessUnit);
        }
        sliceReader.lastStartPosition = sliceReader.startPosition;
        sliceReader.lastPesTimeUs = sliceReader.pesTimeUs;
        sliceReader.lastIrap = sliceReader.irap;
        sliceReader.sliceSeen = true;
    }
    // Build the output format once VPS, SPS and PPS are all complete.
    if (!this.hasOutputFormat) {
        NalUnitBuffer vps = this.vpsBuffer;
        vps.endNal(bytesSincePesBoundary);
        NalUnitBuffer sps = this.spsBuffer;
        sps.endNal(bytesSincePesBoundary);
        NalUnitBuffer pps = this.ppsBuffer;
        pps.endNal(bytesSincePesBoundary);
        if (vps.complete && sps.complete && pps.complete) {
            String str = this.trackId;
            int vpsLen = vps.length;
            int totalLen = sps.length + vpsLen + pps.length;
            // VPS, SPS and PPS are copied in that order into one initialization array.
            byte[] initData = new byte[totalLen];
            System.arraycopy(vps.data, 0, initData, 0, vpsLen);
            System.arraycopy(sps.data, 0, initData, vps.length, sps.length);
            System.arraycopy(pps.data, 0, initData, vps.length + sps.length, pps.length);
            // The SPS is parsed from offset 3 of its buffer. The color, bit-depth, pixel-ratio and
            // sub-layer values below all come from it.
            HevcSpsInfo spsInfo = ArrayUtil.parseSps(sps.data, 3, sps.length, null);
            ColorSpaceInfo colorSpaceInfo = spsInfo.colorSpaceInfo;
            String overlaySuffix = null;
            if (colorSpaceInfo != null) {
                overlaySuffix = ColorFormatter.format(colorSpaceInfo.profileSpace, colorSpaceInfo.tierFlag, colorSpaceInfo.profileIdc, colorSpaceInfo.compatibilityFlags, colorSpaceInfo.constraintBytes, colorSpaceInfo.levelIdc);
            }
            FormatBuilder fInfo = new FormatBuilder();
            fInfo.id = str;
            String vdoMtMimeVdo = LanguageTagsKt.mimeType("video/mp2t");
            fInfo.containerMimeType = vdoMtMimeVdo;
            String vdoMtMimeVdoFmt = LanguageTagsKt.mimeType("video/hevc");
            fInfo.sampleMimeType = vdoMtMimeVdoFmt;
            fInfo.codecs = overlaySuffix;
            fInfo.width = spsInfo.width;
            fInfo.height = spsInfo.height;
            fInfo.decodedWidth = spsInfo.decodedWidth;
            fInfo.decodedHeight = spsInfo.decodedHeight;
            int videoWidthPlusPadding = spsInfo.colorSpace;
            int rawWidth = spsInfo.colorRange;
            int rawHeight = spsInfo.colorTransfer;
            // Bit depths are stored minus 8, so a stored 2 gives 10.
            int actualHeight = spsInfo.lumaBitDepthMinus8 + 8;
            int actualWidth = spsInfo.chromaBitDepthMinus8 + 8;
            fInfo.videoSize = new VideoSize(videoWidthPlusPadding, rawWidth, rawHeight, null, actualHeight, actualWidth);
            fInfo.pixelRatio = spsInfo.pixelRatio;
            fInfo.reorderDepth = spsInfo.reorderDepth;
            fInfo.subLayerCount = spsInfo.maxSubLayersMinusOne + 1;
            fInfo.initializationData = Collections.singletonList(initData);
            Dimension dimension = new Dimension(fInfo);
            TrackOutput trackOutput = this.output;
            trackOutput.format(dimension);
            int num = dimension.trackIndex;
            // The format must yield a real track index before that index is handed to the SEI bit
            // writer.
            Assertions.checkState(num != -1);
            seiBits.setTrackIndex(num);
            this.hasOutputFormat = true;
        }
    }
    NalUnitBuffer nalUnitBuffer = this.seiNalBuffer;
    // SEI data is forwarded only when endNal reports a finished unit. The same ByteReader is reset
    // for the prefix and then the suffix SEI.
    boolean nalHasWholeData = nalUnitBuffer.endNal(bytesSincePesBoundary);
    ByteReader bitParsable = this.seiBuffer;
    if (nalHasWholeData) {
        byte[] nalData = nalUnitBuffer.data;
        int bytesWritten = nalUnitBuffer.length;
        int dataLength = ArrayUtil.trimmedLength(nalData, bytesWritten);
        bitParsable.reset(nalUnitBuffer.data, dataLength);
        // Skips the first 5 bytes of the trimmed unit before the SEI writer reads it at this
        // unit's time.
        bitParsable.skipBytes(5);
        seiBits.writeSample(timeUs, bitParsable);
    }
    NalUnitBuffer nalUnitBuffer2 = this.suffixSeiBuffer;
    if (nalUnitBuffer2.endNal(bytesSincePesBoundary)) {
        byte[] nalData = nalUnitBuffer2.data;
        int bytesWritten = nalUnitBuffer2.length;
        int dataLength = ArrayUtil.trimmedLength(nalData, bytesWritten);
        bitParsable.reset(nalUnitBuffer2.data, dataLength);
        bitParsable.skipBytes(5);
        seiBits.writeSample(timeUs, bitParsable);
    }
}

/**
 * consume passes bytes past the start code, the unit type, the absolute position and the PES time,
 * and the last two are stored here as the unit's start position and time.
 */
public final void outputNalUnit(int bytesWithinPes, int currentNalUnitValue, long sampleTimeUs, long previousNalTimeUs) {
    SliceReader sliceReader = this.sliceReader;
    boolean hasOutputFormat = this.hasOutputFormat;
    sliceReader.firstSliceSegment = false;
    sliceReader.prefixStarted = false;
    sliceReader.pesTimeUs = previousNalTimeUs;
    sliceReader.bytesSeen = 0;
    sliceReader.startPosition = sampleTimeUs;
    // Any type from 32 up, except suffix SEI, ends an open sample that is not inside a prefix run.
    if (currentNalUnitValue >= 32 && currentNalUnitValue != 40) {
        if (sliceReader.sliceSeen && !sliceReader.prefixSeen) {
            if (hasOutputFormat) {
                sliceReader.finishSlice(bytesWithinPes);
            }
            sliceReader.sliceSeen = false;
        }
        // VPS, SPS, PPS, type 35 and prefix SEI form a prefix run, and prefixStarted is true only
        // for the first unit of a run.
        if ((32 <= currentNalUnitValue && currentNalUnitValue <= 35) || currentNalUnitValue == 39) {
            sliceReader.prefixStarted = !sliceReader.prefixSeen;
            sliceReader.prefixSeen = true;
        }
    }
    // Types 16 to 21 are IRAP pictures. These types and types up to 9 start with a slice header
    // whose flag feedNalData reads.
    boolean irap = currentNalUnitValue >= 16 && currentNalUnitValue <= 21;
    sliceReader.irap = irap;
    sliceReader.awaitingSliceHeader = irap || currentNalUnitValue <= 9;
    if (!this.hasOutputFormat) {
        this.vpsBuffer.startNal(currentNalUnitValue);
        this.spsBuffer.startNal(currentNalUnitValue);
        this.ppsBuffer.startNal(currentNalUnitValue);
    }
    this.seiNalBuffer.startNal(currentNalUnitValue);
    this.suffixSeiBuffer.startNal(currentNalUnitValue);
}

@Override
public final void onTimestamp(int allowedSampleTypes, long pesTimeUs) {
    this.pesTimeUs = pesTimeUs;
}

@Override
public final void consume(ByteReader data) {
    this.output.getClass();
    String tag = MathUtil.tag;
    while (data.bytesRemaining() > 0) {
        int offset = data.position;
        int limit = data.limit;
        byte[] dataArray = data.data;
        // The whole chunk is counted and written before scanning, so totalBytes already points
        // past it when positions are worked out.
        this.totalBytes += (long) data.bytesRemaining();
        this.output.sampleData(data.bytesRemaining(), data);
        int nalUnitOffset;
        int startCodeLength;
        // Scan for NAL unit start codes and dispatch each complete unit.
        for (; offset < limit; offset = nalUnitOffset + startCodeLength) {
            nalUnitOffset = ArrayUtil.findNalStart(dataArray, offset, limit, this.prefixFlags);
            if (nalUnitOffset == limit) {
                feedNalData(dataArray, offset, limit);
                return;
            }
            // The type is bits 1 to 6 of the header byte after a 3-byte start code: 0x40 gives
            // (0x40 & 0x7E) >> 1 = 32, a VPS.
            int nalUnitType = (dataArray[nalUnitOffset + 3] & 126) >> 1;
            // A zero just before the 3-byte code makes it a 4-byte code, so the unit start moves
            // back one and the next scan begins 4 bytes later.
            if (nalUnitOffset > 0 && dataArray[nalUnitOffset - 1] == 0) {
                nalUnitOffset--;
                startCodeLength = 4;
            } else {
                startCodeLength = 3;
            }
            int lengthToNalUnit = nalUnitOffset - offset;
            if (lengthToNalUnit > 0) {
                feedNalData(dataArray, offset, nalUnitOffset);
            }
            int bytesWrittenPastPosition = limit - nalUnitOffset;
            // Absolute start-code position: totalBytes 1000 with the code 150 bytes before the
            // chunk end gives 850.
            long absolutePosition = this.totalBytes - bytesWrittenPastPosition;
            // Non-zero only when findNalStart reports a start before offset. Its size is then
            // handed on to each buffer's endNal.
            int lengthOfPreviousNal = lengthToNalUnit < 0 ? -lengthToNalUnit : 0;
            outputAccessUnit(bytesWrittenPastPosition, lengthOfPreviousNal, absolutePosition, this.pesTimeUs);
            outputNalUnit(bytesWrittenPastPosition, nalUnitType, absolutePosition, this.pesTimeUs);
        }
    }
}

/**
 * Takes the track id and a type-2 track from the output and builds the slice reader on that track.
 * It then lets the SEI processor set up its own output from the same generator.
 */
@Override
public final void init(ExtractorOutput output, IdGenerator idGenerator) {
    idGenerator.generateNewId2();
    idGenerator.ensureGenerated();
    this.trackId = idGenerator.id;
    idGenerator.ensureGenerated();
    this.output = output.track(idGenerator.counter, 2);
    this.sliceReader = new SliceReader(this.output);
    this.seiReader.init(output, idGenerator);
}

}
