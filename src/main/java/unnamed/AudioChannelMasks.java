/*
 * Collects the channel masks that an AudioDeviceInfo reports across its audio profiles into
 * an ImmutableList. Profiles with IEC 61937 encapsulation, or whose format
 * AudioEncodingSupport.isSupportedEncoding rejects, are skipped.
 */
package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioProfile;

import com.google.common.collect.ImmutableList;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * Queries the channel masks that an audio device supports.
 */
public abstract class AudioChannelMasks {

  public static final ImmutableList DEFAULT_MASKS = ImmutableList.of(AudioFormat.CHANNEL_OUT_STEREO);

  public static ImmutableList getSupportedChannelMasks(AudioDeviceInfo audioDeviceInfo) {
    List<AudioProfile> audioProfiles = audioDeviceInfo.getAudioProfiles();
    // The TreeSet orders masks by Integer.bitCount in reverse and drops any mask whose key compares
    // equal to one already present, so a mask repeated across profiles appears once.
    TreeSet supportedMasks =
        new TreeSet<>(Comparator.comparing(Integer::bitCount).reversed());
    for (AudioProfile profile : audioProfiles) {
      if (profile.getEncapsulationType() != AudioProfile.AUDIO_ENCAPSULATION_TYPE_IEC61937
          && AudioEncodingSupport.isSupportedEncoding(profile.getFormat())) {
        int[] channelMasks = profile.getChannelMasks();
        for (int channelMask : channelMasks) {
          supportedMasks.add(channelMask);
        }
      }
    }
    // A device with no qualifying profiles yields a copy of an empty set, not DEFAULT_MASKS.
    return ImmutableList.copyOf(supportedMasks);
  }
}
