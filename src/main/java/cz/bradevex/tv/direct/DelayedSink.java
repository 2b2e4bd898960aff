/*
 * Wraps an AudioSink and reports its position shifted by delayUs, which other threads may change
 * at any time; an unset position passes through unchanged.
 */
package cz.bradevex.tv.direct;

import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.ForwardingAudioSink;

final class DelayedSink extends ForwardingAudioSink {

	volatile long delayUs;

	public DelayedSink(AudioSink sink) {
		super(sink);
	}

	@Override
	public long getCurrentPositionUs(boolean sourceEnded) {
		long positionUs = super.getCurrentPositionUs(sourceEnded);
		if (positionUs == AudioSink.CURRENT_POSITION_NOT_SET) return positionUs;
		return positionUs + delayUs;
	}

}
