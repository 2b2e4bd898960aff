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

import androidx.media3.common.C;
import androidx.media3.common.ColorInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.CodecSpecificDataUtil;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.container.NalUnitUtil;
import androidx.media3.container.ReorderingBufferQueue;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.ts.NalUnitTargetBuffer;
import java.util.Collections;

public final class H265Reader implements ElementaryStreamReader {

    /**
     * Passed to findNalUnit on every scan and cleared on reset, so whatever it holds survives
     * from one consume call to the next.
     */
    public final boolean[] prefixFlags;
    public final NalUnitTargetBuffer vpsBuffer;
    public final NalUnitTargetBuffer spsBuffer;
    public final NalUnitTargetBuffer ppsBuffer;
    public final ParsableByteArray seiBuffer;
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
    public final NalUnitTargetBuffer seiNalBuffer;
    public final NalUnitTargetBuffer suffixSeiBuffer;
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
        this.vpsBuffer = new NalUnitTargetBuffer(32, 128);
        this.spsBuffer = new NalUnitTargetBuffer(33, 128);
        this.ppsBuffer = new NalUnitTargetBuffer(34, 128);
        this.seiNalBuffer = new NalUnitTargetBuffer(39, 128);
        this.suffixSeiBuffer = new NalUnitTargetBuffer(40, 128);
        // The same value reset() restores. It stays until onTimestamp supplies a PES time.
        this.pesTimeUs = C.TIME_UNSET;
        this.seiBuffer = new ParsableByteArray();
    }

/**
 * Returns parsing to its start state but keeps trackId, output and the slice reader, so no new
 * init is needed. Only the slice flags are cleared, not its positions or times.
 */
@Override
public final void reset() {
    this.totalBytes = 0L;
    this.pesTimeUs = C.TIME_UNSET;
    NalUnitUtil.clearPrefixFlags(this.prefixFlags);
    this.vpsBuffer.reset();
    this.spsBuffer.reset();
    this.ppsBuffer.reset();
    this.seiNalBuffer.reset();
    this.suffixSeiBuffer.reset();
    this.seiReader.reorderingQueue.clear();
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
    this.seiReader.reorderingQueue.flush();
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
        this.vpsBuffer.appendToNalUnit(data, offset, limit);
        this.spsBuffer.appendToNalUnit(data, offset, limit);
        this.ppsBuffer.appendToNalUnit(data, offset, limit);
    }
    this.seiNalBuffer.appendToNalUnit(data, offset, limit);
    this.suffixSeiBuffer.appendToNalUnit(data, offset, limit);
}

/**
 * Closes the unit ending at this start code. A prefix run followed by a first slice only records
 * the IRAP flag. Otherwise, a first slice or a new prefix run finishes the open sample and starts
 * tracking the next.
 */
public final void outputAccessUnit(int bytesWithinPes, int bytesSincePesBoundary, long position, long timeUs) {
    ReorderingBufferQueue seiQueue = this.seiReader.reorderingQueue;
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
        NalUnitTargetBuffer vps = this.vpsBuffer;
        vps.endNalUnit(bytesSincePesBoundary);
        NalUnitTargetBuffer sps = this.spsBuffer;
        sps.endNalUnit(bytesSincePesBoundary);
        NalUnitTargetBuffer pps = this.ppsBuffer;
        pps.endNalUnit(bytesSincePesBoundary);
        if (vps.isCompleted() && sps.isCompleted() && pps.isCompleted()) {
            int vpsLen = vps.nalLength;
            int totalLen = sps.nalLength + vpsLen + pps.nalLength;
            // VPS, SPS and PPS are copied in that order into one initialization array.
            byte[] initData = new byte[totalLen];
            System.arraycopy(vps.nalData, 0, initData, 0, vpsLen);
            System.arraycopy(sps.nalData, 0, initData, vps.nalLength, sps.nalLength);
            System.arraycopy(pps.nalData, 0, initData, vps.nalLength + sps.nalLength, pps.nalLength);
            // The SPS is parsed from offset 3 of its buffer. The color, bit-depth, pixel-ratio and
            // sub-layer values below all come from it.
            NalUnitUtil.H265SpsData spsInfo = NalUnitUtil.parseH265SpsNalUnit(sps.nalData, 3, sps.nalLength, null);
            NalUnitUtil.H265ProfileTierLevel profileTierLevel = spsInfo.profileTierLevel;
            String codecs = null;
            if (profileTierLevel != null) {
                codecs = CodecSpecificDataUtil.buildHevcCodecString(profileTierLevel.generalProfileSpace, profileTierLevel.generalTierFlag, profileTierLevel.generalProfileIdc, profileTierLevel.generalProfileCompatibilityFlags, profileTierLevel.constraintBytes, profileTierLevel.generalLevelIdc);
            }
            Format.Builder formatBuilder = new Format.Builder();
            formatBuilder.setId(this.trackId);
            formatBuilder.setContainerMimeType(MimeTypes.normalizeMimeType("video/mp2t"));
            formatBuilder.setSampleMimeType(MimeTypes.normalizeMimeType("video/hevc"));
            formatBuilder.setCodecs(codecs);
            formatBuilder.setWidth(spsInfo.width);
            formatBuilder.setHeight(spsInfo.height);
            formatBuilder.setDecodedWidth(spsInfo.decodedWidth);
            formatBuilder.setDecodedHeight(spsInfo.decodedHeight);
            int colorSpace = spsInfo.colorSpace;
            int colorRange = spsInfo.colorRange;
            int colorTransfer = spsInfo.colorTransfer;
            // Bit depths are stored minus 8, so a stored 2 gives 10.
            int lumaBitdepth = spsInfo.bitDepthLumaMinus8 + 8;
            int chromaBitdepth = spsInfo.bitDepthChromaMinus8 + 8;
            formatBuilder.setColorInfo(new ColorInfo.Builder().setColorSpace(colorSpace).setColorRange(colorRange).setColorTransfer(colorTransfer).setHdrStaticInfo(null).setLumaBitdepth(lumaBitdepth).setChromaBitdepth(chromaBitdepth).build());
            formatBuilder.setPixelWidthHeightRatio(spsInfo.pixelWidthHeightRatio);
            formatBuilder.setMaxNumReorderSamples(spsInfo.maxNumReorderPics);
            formatBuilder.setMaxSubLayers(spsInfo.maxSubLayersMinus1 + 1);
            formatBuilder.setInitializationData(Collections.singletonList(initData));
            Format format = formatBuilder.build();
            TrackOutput trackOutput = this.output;
            trackOutput.format(format);
            int maxNumReorderSamples = format.maxNumReorderSamples;
            // The format must give a known reorder depth before it is handed to the SEI reorder
            // queue.
            Assertions.checkState(maxNumReorderSamples != -1);
            seiQueue.setMaxSize(maxNumReorderSamples);
            this.hasOutputFormat = true;
        }
    }
    NalUnitTargetBuffer prefixSei = this.seiNalBuffer;
    // SEI data is forwarded only when endNalUnit reports a finished unit. The same
    // ParsableByteArray is reset for the prefix and then the suffix SEI.
    boolean nalHasWholeData = prefixSei.endNalUnit(bytesSincePesBoundary);
    ParsableByteArray seiWrapper = this.seiBuffer;
    if (nalHasWholeData) {
        byte[] nalData = prefixSei.nalData;
        int nalLength = prefixSei.nalLength;
        int dataLength = NalUnitUtil.unescapeStream(nalData, nalLength);
        seiWrapper.reset(prefixSei.nalData, dataLength);
        // Skips the first 5 bytes of the trimmed unit before the SEI queue takes it at this
        // unit's time.
        seiWrapper.skipBytes(5);
        seiQueue.add(timeUs, seiWrapper);
    }
    NalUnitTargetBuffer suffixSei = this.suffixSeiBuffer;
    if (suffixSei.endNalUnit(bytesSincePesBoundary)) {
        byte[] nalData = suffixSei.nalData;
        int nalLength = suffixSei.nalLength;
        int dataLength = NalUnitUtil.unescapeStream(nalData, nalLength);
        seiWrapper.reset(suffixSei.nalData, dataLength);
        seiWrapper.skipBytes(5);
        seiQueue.add(timeUs, seiWrapper);
    }
}

/**
 * consume passes bytes past the start code, the unit type, the absolute position and the PES time,
 * and the last two are stored here as the unit's start position and time.
 */
public final void outputNalUnit(int bytesWithinPes, int nalUnitType, long position, long pesTimeUs) {
    SliceReader sliceReader = this.sliceReader;
    boolean hasOutputFormat = this.hasOutputFormat;
    sliceReader.firstSliceSegment = false;
    sliceReader.prefixStarted = false;
    sliceReader.pesTimeUs = pesTimeUs;
    sliceReader.bytesSeen = 0;
    sliceReader.startPosition = position;
    // Any type from 32 up, except suffix SEI, ends an open sample that is not inside a prefix run.
    if (nalUnitType >= 32 && nalUnitType != 40) {
        if (sliceReader.sliceSeen && !sliceReader.prefixSeen) {
            if (hasOutputFormat) {
                sliceReader.finishSlice(bytesWithinPes);
            }
            sliceReader.sliceSeen = false;
        }
        // VPS, SPS, PPS, type 35 and prefix SEI form a prefix run, and prefixStarted is true only
        // for the first unit of a run.
        if ((32 <= nalUnitType && nalUnitType <= 35) || nalUnitType == 39) {
            sliceReader.prefixStarted = !sliceReader.prefixSeen;
            sliceReader.prefixSeen = true;
        }
    }
    // Types 16 to 21 are IRAP pictures. These types and types up to 9 start with a slice header
    // whose flag feedNalData reads.
    boolean irap = nalUnitType >= 16 && nalUnitType <= 21;
    sliceReader.irap = irap;
    sliceReader.awaitingSliceHeader = irap || nalUnitType <= 9;
    if (!this.hasOutputFormat) {
        this.vpsBuffer.startNalUnit(nalUnitType);
        this.spsBuffer.startNalUnit(nalUnitType);
        this.ppsBuffer.startNalUnit(nalUnitType);
    }
    this.seiNalBuffer.startNalUnit(nalUnitType);
    this.suffixSeiBuffer.startNalUnit(nalUnitType);
}

@Override
public final void onTimestamp(int allowedSampleTypes, long pesTimeUs) {
    this.pesTimeUs = pesTimeUs;
}

@Override
public final void consume(ParsableByteArray data) {
    this.output.getClass();
    while (data.bytesLeft() > 0) {
        int offset = data.getPosition();
        int limit = data.limit();
        byte[] dataArray = data.getData();
        // The whole chunk is counted and written before scanning, so totalBytes already points
        // past it when positions are worked out.
        this.totalBytes += (long) data.bytesLeft();
        this.output.sampleData(data, data.bytesLeft());
        int nalUnitOffset;
        int startCodeLength;
        // Scan for NAL unit start codes and dispatch each complete unit.
        for (; offset < limit; offset = nalUnitOffset + startCodeLength) {
            nalUnitOffset = NalUnitUtil.findNalUnit(dataArray, offset, limit, this.prefixFlags);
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
            // Non-zero only when findNalUnit reports a start before offset. Its size is then
            // handed on to each buffer's endNalUnit.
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
    idGenerator.generateNewId();
    idGenerator.ensureGenerated();
    this.trackId = idGenerator.id;
    idGenerator.ensureGenerated();
    this.output = output.track(idGenerator.counter, C.TRACK_TYPE_VIDEO);
    this.sliceReader = new SliceReader(this.output);
    this.seiReader.init(output, idGenerator);
}

}
