/*
 * Stand-in for the private tables of media3's MpegAudioUtil (MIME type by layer, sampling rates and
 * bitrates in bit/s), which FrameHeader reads. ComponentBase also extends it.
 */
package unnamed;

public class MpegAudioTables {
  public static final String[] layers = {"audio/mpeg-L1", "audio/mpeg-L2", "audio/mpeg"};
  public static final int[] sampleRates = {44100, 48000, 32000};
  public static final int[] bitratesV1Layer1 = {
    32000, 64000, 96000, 128000, 160000, 192000, 224000, 256000, 288000, 320000, 352000, 384000,
    416000, 448000
  };
  public static final int[] bitratesV2Layer1 = {
    32000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 144000, 160000, 176000, 192000, 224000,
    256000
  };
  public static final int[] bitratesV1Layer2 = {
    32000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 160000, 192000, 224000, 256000, 320000,
    384000
  };
  public static final int[] bitratesV1Layer3 = {
    32000, 40000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 160000, 192000, 224000, 256000,
    320000
  };
  public static final int[] bitratesV2Layer23 = {
    8000, 16000, 24000, 32000, 40000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 144000,
    160000
  };
}
