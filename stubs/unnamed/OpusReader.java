/*
 * Stand-in for media3's ogg.OpusReader (package-private): reads the OpusHead and OpusTags headers
 * and counts the samples of each audio packet.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.OpusUtil;
import androidx.media3.extractor.VorbisUtil;
import com.google.common.collect.ImmutableList;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class OpusReader extends StreamReader {
  /** The signature of the identification header, "OpusHead". */
  public static final byte[] HEADER = {'O', 'p', 'u', 's', 'H', 'e', 'a', 'd'};

  private static final byte[] COMMENT_HEADER = {'O', 'p', 'u', 's', 'T', 'a', 'g', 's'};

  private boolean firstCommentHeaderSeen;

  /** Whether the packet starts with the given bytes; the packet's position is left unchanged. */
  public static boolean matchesHeader(ParsableByteArray packet, byte[] expectedPrefix) {
    if (packet.bytesLeft() < expectedPrefix.length) {
      return false;
    }
    int startPosition = packet.getPosition();
    byte[] header = new byte[expectedPrefix.length];
    packet.readBytes(header, 0, expectedPrefix.length);
    packet.setPosition(startPosition);
    return Arrays.equals(header, expectedPrefix);
  }

  @Override
  public void resetState(boolean headerData) {
    super.resetState(headerData);
    if (headerData) {
      firstCommentHeaderSeen = false;
    }
  }

  @Override
  public long readPacket(ParsableByteArray packet) {
    return convertTimeToGranule(OpusUtil.getPacketDurationUs(packet.getData()));
  }

  @Override
  public boolean readSetupHeaders(ParsableByteArray packet, long position, SetupData setup)
      throws IOException {
    if (matchesHeader(packet, HEADER)) {
      byte[] headerBytes = Arrays.copyOf(packet.getData(), packet.limit());
      int channelCount = OpusUtil.getChannelCount(headerBytes);
      List<byte[]> initializationData = OpusUtil.buildInitializationData(headerBytes);
      if (setup.format != null) {
        return true;
      }
      setup.format =
          new Format.Builder()
              .setSampleMimeType(MimeTypes.AUDIO_OPUS)
              .setChannelCount(channelCount)
              .setSampleRate(OpusUtil.SAMPLE_RATE)
              .setInitializationData(initializationData)
              .build();
      return true;
    } else if (matchesHeader(packet, COMMENT_HEADER)) {
      // Media3 first requires, through checkStateNotNull, that the identification header already
      // set a format; the stub does not check.
      if (firstCommentHeaderSeen) {
        return true;
      }
      firstCommentHeaderSeen = true;
      packet.skipBytes(COMMENT_HEADER.length);
      VorbisUtil.CommentHeader commentHeader =
          VorbisUtil.readVorbisCommentHeader(packet, false, false);
      Metadata vorbisMetadata =
          VorbisUtil.parseVorbisComments(ImmutableList.copyOf(commentHeader.comments));
      if (vorbisMetadata == null) {
        return true;
      }
      Format format = (Format) setup.format;
      setup.format =
          format
              .buildUpon()
              .setMetadata(vorbisMetadata.copyWithAppendedEntriesFrom(format.metadata))
              .build();
      return true;
    } else {
      // Media3 also checks here that a format was set before returning false; the stub returns
      // false unchecked.
      return false;
    }
  }
}
