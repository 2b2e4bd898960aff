/*
 * Stand-in for media3's ogg.VorbisReader (package-private): reads the three Vorbis setup headers
 * and appends each audio packet's sample count to it, as the Vorbis decoder expects.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.VorbisUtil;
import com.google.common.collect.ImmutableList;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public final class VorbisReader extends StreamReader {
  private VorbisUtil.VorbisIdHeader idHeader;
  private VorbisUtil.CommentHeader commentHeader;
  private byte[] setupHeaderData;
  private VorbisUtil.Mode[] modes;
  private int iLogModes;
  private int previousPacketBlockSize;
  private boolean seenFirstAudioPacket;

  @Override
  public void resetState(boolean headerData) {
    super.resetState(headerData);
    if (headerData) {
      idHeader = null;
      commentHeader = null;
      modes = null;
    }
    previousPacketBlockSize = 0;
    seenFirstAudioPacket = false;
  }

  @Override
  public void skipTo(long granule) {
    super.skipTo(granule);
    seenFirstAudioPacket = granule != 0;
    previousPacketBlockSize = idHeader != null ? idHeader.blockSize0 : 0;
  }

  @Override
  public long readPacket(ParsableByteArray packet) {
    // Odd first bytes mark header packets, which carry no audio.
    if ((packet.getData()[0] & 0x01) == 1) {
      return -1;
    }
    int modeNumber = (packet.getData()[0] >> 1) & (255 >>> (8 - iLogModes));
    int packetBlockSize = modes[modeNumber].blockFlag ? idHeader.blockSize1 : idHeader.blockSize0;
    int samplesInPacket = seenFirstAudioPacket ? (packetBlockSize + previousPacketBlockSize) / 4 : 0;
    if (packet.capacity() < packet.limit() + 4) {
      packet.reset(Arrays.copyOf(packet.getData(), packet.limit() + 4));
    } else {
      packet.setLimit(packet.limit() + 4);
    }
    byte[] data = packet.getData();
    data[packet.limit() - 4] = (byte) (samplesInPacket & 0xFF);
    data[packet.limit() - 3] = (byte) ((samplesInPacket >>> 8) & 0xFF);
    data[packet.limit() - 2] = (byte) ((samplesInPacket >>> 16) & 0xFF);
    data[packet.limit() - 1] = (byte) ((samplesInPacket >>> 24) & 0xFF);
    seenFirstAudioPacket = true;
    previousPacketBlockSize = packetBlockSize;
    return samplesInPacket;
  }

  @Override
  public boolean readSetupHeaders(ParsableByteArray packet, long position, SetupData setup)
      throws IOException {
    if (modes != null) {
      return false;
    }
    if (idHeader == null) {
      idHeader = VorbisUtil.readVorbisIdentificationHeader(packet);
      return true;
    }
    if (commentHeader == null) {
      commentHeader = VorbisUtil.readVorbisCommentHeader(packet);
      return true;
    }
    setupHeaderData = Arrays.copyOf(packet.getData(), packet.limit());
    modes = VorbisUtil.readVorbisModes(packet, idHeader.channels);
    iLogModes = VorbisUtil.iLog(modes.length - 1);
    ArrayList<byte[]> initializationData = new ArrayList<>();
    initializationData.add(idHeader.data);
    initializationData.add(setupHeaderData);
    setup.format =
        new Format.Builder()
            .setSampleMimeType(MimeTypes.AUDIO_VORBIS)
            .setAverageBitrate(idHeader.bitrateNominal)
            .setPeakBitrate(idHeader.bitrateMaximum)
            .setChannelCount(idHeader.channels)
            .setSampleRate(idHeader.sampleRate)
            .setInitializationData(initializationData)
            .setMetadata(VorbisUtil.parseVorbisComments(ImmutableList.copyOf(commentHeader.comments)))
            .build();
    return true;
  }
}
