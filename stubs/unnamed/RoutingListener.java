/*
 * Stand-in for media3's DefaultAudioSink.OnRoutingChangedListenerApi24 (private): on a routing
 * change of the AudioTrack it tells the AudioCapabilitiesReceiver held by its owner which device
 * the track now plays on.
 */
package unnamed;

import android.media.AudioRouting;
import androidx.media3.exoplayer.audio.AudioCapabilitiesReceiver;

public final class RoutingListener implements AudioRouting.OnRoutingChangedListener {
  public final PgsDecoder owner;

  public RoutingListener(PgsDecoder owner) {
    this.owner = owner;
  }

  @Override
  public void onRoutingChanged(AudioRouting router) {
    if (router.getRoutedDevice() != null) {
      ((AudioCapabilitiesReceiver) owner.inflated).setRoutedDevice(router.getRoutedDevice());
    }
  }
}
