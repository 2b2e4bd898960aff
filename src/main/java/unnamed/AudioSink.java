/*
 * Declares the contract of an audio output sink. It is configured with an AudioSinkConfig and
 * queried for format and offload support, then fed buffers through handleBuffer. It is driven
 * through play, pause, flush, reset and release, and adjusted through setters for attributes,
 * session, effects, volume, playback parameters, tunneling, offload and routing.
 */
package unnamed;

import android.media.AudioDeviceInfo;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.AuxEffectInfo;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.audio.AudioOffloadSupport;

import java.nio.ByteBuffer;

public interface AudioSink {

  /**
   * A rejected configuration is reported through the checked ConfigurationException, which callers
   * must catch or declare.
   */
  void configure(AudioSinkConfig audioSinkConfig) throws androidx.media3.exoplayer.audio.AudioSink.ConfigurationException;

  void disableTunneling();

  void enableTunnelingV21();

  void flush();

  AudioAttributes getAudioAttributes();

  AudioCapabilities getAudioCapabilities();

  long getAudioTrackBufferSizeUs();

  long getCurrentPositionUs(boolean sourceEnded);

  AudioOffloadSupport getFormatOffloadSupport(Format format);

  /**
   * Returns an int support level, while supportsFormat answers only yes or no for the same
   * Format.
   */
  int getFormatSupport(Format format);

  PlaybackParameters getPlaybackParameters();

  boolean getSkipSilenceEnabled();

  boolean handleBuffer(ByteBuffer buffer, long presentationTimeUs, int encodedAccessUnitCount);

  void handleDiscontinuity();

  boolean hasPendingData();

  boolean isEnded();

  void pause();

  void play();

  void playToEndOfStream();

  void release();

  void reset();

  void setAudioAttributes(AudioAttributes audioAttributes);

  void setAudioOutputProvider(AudioOutputProvider audioOutputProvider);

  void setAudioSessionId(int audioSessionId);

  void setAuxEffectInfo(AuxEffectInfo auxEffectInfo);

  void setClock(HandlerProvider clock);

  void setListener(androidx.media3.exoplayer.audio.AudioSink.Listener listener);

  void setOffloadDelayPadding(int delayInFrames, int paddingInFrames);

  void setOffloadMode(int offloadMode);

  void setOutputStreamOffsetUs(long outputStreamOffsetUs);

  void setPlaybackParameters(PlaybackParameters playbackParameters);

  void setPlayerId(PlayerId playerId);

  /**
   * Takes the platform AudioDeviceInfo type directly, unlike the setters that take types from this
   * package.
   */
  void setPreferredDevice(AudioDeviceInfo audioDeviceInfo);

  void setSkipSilenceEnabled(boolean skipSilenceEnabled);

  void setVirtualDeviceId(int virtualDeviceId);

  void setVolume(float volume);

  boolean supportsFormat(Format format);
}
