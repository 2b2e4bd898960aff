/*
 * Told by a decoder that works on its own thread (VideoCodec) that an input buffer may be free
 * again or an output buffer may be ready, so its user can ask at once instead of polling.
 */
package unnamed;

public interface DecoderCallback {

  void onInputBufferAvailable();

  void onOutputBufferAvailable();
}
