/*
 * Stand-in for media3's ogg.FlacReader (package-private): reads the FLAC stream info and seek table
 * from the setup packets and the block size of each audio frame. With a seek table it also offers
 * the FLAC seeker (media3's FlacOggSeeker) through the setup data.
 */
package unnamed;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.FlacFrameReader;
import androidx.media3.extractor.FlacMetadataReader;
import androidx.media3.extractor.FlacSeekTableSeekMap;
import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.flac.FlacConstants;
import java.util.Arrays;

public final class FlacReader extends StreamReader {
  private FlacStreamMetadata streamMetadata;
  private FlacSeeker flacSeeker;

  @Override
  public void resetState(boolean headerData) {
    super.resetState(headerData);
    if (headerData) {
      streamMetadata = null;
      flacSeeker = null;
    }
  }

  @Override
  public long readPacket(ParsableByteArray packet) {
    if (packet.getData()[0] != (byte) 0xFF) {
      return -1;
    }
    int blockSizeKey = (packet.getData()[2] & 0xFF) >> 4;
    if (blockSizeKey == 6 || blockSizeKey == 7) {
      // Skip the sample number.
      packet.skipBytes(4);
      packet.readUtf8EncodedLong();
    }
    int result = FlacFrameReader.readFrameBlockSizeSamplesFromKey(packet, blockSizeKey);
    packet.setPosition(0);
    return result;
  }

  @Override
  public boolean readSetupHeaders(ParsableByteArray packet, long position, SetupData setup) {
    byte[] data = packet.getData();
    if (streamMetadata == null) {
      streamMetadata = new FlacStreamMetadata(data, 17);
      byte[] metadata = Arrays.copyOfRange(data, 9, packet.limit());
      setup.format = streamMetadata.getFormat(metadata, null);
      return true;
    }
    // Metadata block type 3 is the seek table.
    if ((data[0] & 0x7F) == FlacConstants.METADATA_TYPE_SEEK_TABLE) {
      FlacStreamMetadata.SeekTable seekTable = FlacMetadataReader.readSeekTableMetadataBlock(packet);
      streamMetadata = streamMetadata.copyWithSeekTable(seekTable);
      flacSeeker = new FlacSeeker(streamMetadata, seekTable);
      return true;
    }
    if (data[0] == (byte) 0xFF) {
      if (flacSeeker != null) {
        flacSeeker.firstFrameOffset = position;
        setup.seeker = flacSeeker;
      }
      // Unlike media3's FlacReader, this returns without first checking that setup.format is
      // non-null.
      return false;
    }
    return true;
  }

  private static final class FlacSeeker implements OggSeeker {
    private final FlacStreamMetadata streamMetadata;
    private final FlacStreamMetadata.SeekTable seekTable;
    private long firstFrameOffset = -1;
    private long pendingSeekGranule = -1;

    FlacSeeker(FlacStreamMetadata streamMetadata, FlacStreamMetadata.SeekTable seekTable) {
      this.streamMetadata = streamMetadata;
      this.seekTable = seekTable;
    }

    @Override
    public long readNextPosition(ExtractorInput input) {
      if (pendingSeekGranule >= 0) {
        long result = -(pendingSeekGranule + 2);
        pendingSeekGranule = -1;
        return result;
      }
      return -1;
    }

    @Override
    public void setStartPosition(long targetGranule) {
      long[] seekPointGranules = seekTable.pointSampleNumbers;
      int index = Util.binarySearchFloor(seekPointGranules, targetGranule, true, true);
      pendingSeekGranule = seekPointGranules[index];
    }

    @Override
    public SeekMap createSeekMap() {
      // Unlike media3's FlacOggSeeker, which throws IllegalStateException while firstFrameOffset
      // is still -1, this builds the seek map with -1 as the first frame offset.
      return new FlacSeekTableSeekMap(streamMetadata, firstFrameOffset);
    }
  }
}
