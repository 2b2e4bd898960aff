/*
 * Stand-in for the sound device behind AudioTrack. Robolectric's AudioTrack shadow takes every
 * write at once and counts it as played, so a player's audio clock would race through a file; this
 * holds each write back until the device would have played all but a quarter second of what it got.
 */
package cz.bradevex.example;

import android.media.AudioFormat;

import org.robolectric.shadows.ShadowAudioTrack;

public final class SoundDevice {
    private static final long HELD_US = 250_000;
    private static long playedUs;

    private SoundDevice() {}

    /** Paces the AudioTracks of this run (Robolectric clears the listener after each test). */
    public static void install() {
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pace(data.length, format));
    }

    private static void pace(int bytes, AudioFormat format) {
        int encoding = format.getEncoding();
        int sample = encoding == AudioFormat.ENCODING_PCM_FLOAT ? 4 : encoding == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
        int rate = format.getSampleRate();
        if (rate <= 0 || format.getChannelCount() <= 0) return;
        long ahead;
        synchronized (SoundDevice.class) {
            long now = System.nanoTime() / 1000;
            // silence while nothing is written is not made up for later
            playedUs = Math.max(playedUs, now) + bytes * 1_000_000L / ((long) rate * format.getChannelCount() * sample);
            ahead = playedUs - now - HELD_US;
        }
        if (ahead > 0) {
            try {
                Thread.sleep(ahead / 1000, (int) (ahead % 1000) * 1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
